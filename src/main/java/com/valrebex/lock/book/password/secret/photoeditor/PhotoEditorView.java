package com.valrebex.lock.book.password.secret.photoeditor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The drawing page: a white source image with the brush drawing surface on top of it. Both fill
 * the view, so its drawing cache is the finished sketch on white.
 */
public class PhotoEditorView extends RelativeLayout {

    private ImageView mImgSource;
    BrushDrawingView mBrushDrawingView;

    public PhotoEditorView(Context context) {
        super(context);
        init();
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both children fill the view, so the drawing surface covers the white background exactly.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImgSource = new ImageView(getContext());
        // Erased strokes leave the drawing surface transparent, so white shows through.
        mImgSource.setBackgroundColor(Color.WHITE);
        addView(mImgSource, params);

        // Added second, so it is drawn on top and gets touches before the image.
        mBrushDrawingView = new BrushDrawingView(getContext());
        addView(mBrushDrawingView, new LayoutParams(params));
    }
}

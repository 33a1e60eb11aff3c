package com.valrebex.lock.book.password.secret.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText ruled like a notebook: a line under every text line, and at least number lines.
 * The line colour is shared by all instances (transparent hides the lines).
 */
public class LinedEditText extends AppCompatEditText {

    /**
     * Static, so one minimum line count applies to every instance. Call onDrawChanged() to redraw
     * after changing it.
     */
    public static int number;
    /**
     * Static and shared, so setLineColor recolours the lines of every instance. Until it is
     * called, Paint's default colour is opaque black.
     */
    private static final Paint linePaint = new Paint();
    private final Rect rect = new Rect();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setLineColor(int color) {
        linePaint.setColor(color);
    }

    /**
     * Redraws the lines after number or the line colour changed.
     */
    public void onDrawChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At least number lines, even for empty text, and one per text line when the text is
        // longer.
        int count = Math.max(getLineCount(), number);
        int lineHeight = getLineHeight();
        // Gets the first baseline and the horizontal bounds of the lines. Each rule sits 1 px
        // under a baseline, one line height apart.
        int baseline = getLineBounds(0, rect);
        for (int i = 0; i < count; i++) {
            canvas.drawLine(rect.left, baseline + 1, rect.right, baseline + 1, linePaint);
            baseline += lineHeight;
        }
        // Drawn after the lines, so the text lies on top of them.
        super.onDraw(canvas);
    }
}

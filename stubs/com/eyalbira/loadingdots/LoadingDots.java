// Stand-in for com.eyalbira.loadingdots.LoadingDots (a library the registry does not serve): three
// dots that jump one after another while the view is shown.
package com.eyalbira.loadingdots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingDots extends View {
    private static final int DOTS = 3;
    private static final long FRAME_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frame;

    public LoadingDots(Context context) {
        this(context, null);
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        // Layout attributes go only to View here; the library also reads its dot count, colours
        // and timing from them.
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getHeight() / 4f, getWidth() / (DOTS * 3f));
        float step = getWidth() / (float) DOTS;
        int jumping = frame % (DOTS + 1);
        for (int i = 0; i < DOTS; i++) {
            float cy = getHeight() - radius - (i == jumping ? radius * 2 : 0);
            canvas.drawCircle(step * i + step / 2, cy, radius, paint);
        }
        if (isShown()) {
            frame++;
            postInvalidateDelayed(FRAME_MS);
        }
    }
}

// Stand-in for com.hsalf.smilerating.SmileRating (a library the registry does not serve): a row of
// five faces from TERRIBLE to GREAT; a tap selects one and tells the listener.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {
    public static final int NONE = -1;
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    private static final int FACES = 5;

    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSmileySelectionListener listener;
    private int selected = NONE;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wanted = width / FACES;
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) FACES;
        float r = Math.min(step, getHeight()) * 0.4f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < FACES; i++) {
            float cx = step * i + step / 2;
            facePaint.setColor(i == selected ? Color.rgb(255, 193, 7) : Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, facePaint);
            canvas.drawCircle(cx - r * 0.35f, cy - r * 0.25f, r * 0.08f, linePaint);
            canvas.drawCircle(cx + r * 0.35f, cy - r * 0.25f, r * 0.08f, linePaint);
            // Mouth: a frown for TERRIBLE bending to a smile for GREAT.
            float bend = (i - OKAY) * r * 0.15f;
            RectF mouth = new RectF(cx - r * 0.45f, cy + r * 0.35f - Math.abs(bend), cx + r * 0.45f, cy + r * 0.35f + Math.abs(bend));
            if (bend == 0) {
                canvas.drawLine(mouth.left, cy + r * 0.35f, mouth.right, cy + r * 0.35f, linePaint);
            } else {
                canvas.drawArc(mouth, bend > 0 ? 0 : 180, 180, false, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub selects a face only when a tap is released. The real view also lets the user
        // drag between faces.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int smiley = Math.max(0, Math.min(FACES - 1, (int) (event.getX() / (getWidth() / (float) FACES))));
            boolean reselected = smiley == selected;
            selected = smiley;
            invalidate();
            if (listener != null) {
                listener.onSmileySelected(smiley, reselected);
            }
        }
        return true;
    }

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }
}

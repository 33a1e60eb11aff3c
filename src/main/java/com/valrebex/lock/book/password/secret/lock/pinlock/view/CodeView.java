/*
 * Custom view that draws a centred row of circles, one per digit of the code length, filled for
 * digits typed so far and outlined for the rest. Callers push digits with input() and remove them
 * with delete(); each change redraws and reports to the listener, with onCodeCompleted when the
 * code reaches full length and onCodeNotCompleted after every delete. setCodeLength clears the
 * typed code and remeasures.
 */
package com.valrebex.lock.book.password.secret.lock.pinlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots for the PIN being typed: one dot per digit of the code length, filled for each
 * digit entered. Tells its listener when the code reaches the full length.
 */
public class CodeView extends View {

    /**
     * Sizes are in dp; the constructor scales them by display density, e.g. 16 dp at density 2
     * gives 32 px.
     */
    private static final int DOT_SIZE_DP = 16;
    private static final int DOT_SPACING_DP = 16;

    private int mCodeLength = 4;
    private String mCode = "";
    private OnPFCodeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotSize;
    private final float mDotSpacing;

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDotSize = DOT_SIZE_DP * density;
        mDotSpacing = DOT_SPACING_DP * density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2 * density);
    }

    public void setCodeLength(int codeLength) {
        mCodeLength = codeLength;
        // Clearing keeps the code within the new length, and requestLayout is needed because the
        // measured width depends on the length.
        mCode = "";
        requestLayout();
        invalidate();
    }

    public void setListener(OnPFCodeListener listener) {
        mListener = listener;
    }

    /** Adds a digit unless the code is already full; returns the new length. */
    public int input(String number) {
        // A full code takes no more digits and fires no listener call.
        if (mCode.length() >= mCodeLength) {
            return mCode.length();
        }
        mCode += number;
        invalidate();
        // Fires only on the call that makes the length reach the code length, since later inputs
        // return early.
        if (mCode.length() == mCodeLength && mListener != null) {
            mListener.onCodeCompleted(mCode);
        }
        return mCode.length();
    }

    /** Removes the last digit, if any; returns the new length. */
    public int delete() {
        if (mCode.length() > 0) {
            mCode = mCode.substring(0, mCode.length() - 1);
            invalidate();
        }
        // Called even when nothing was removed, so delete on an empty code still reports an empty
        // string.
        if (mListener != null) {
            mListener.onCodeNotCompleted(mCode);
        }
        return mCode.length();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural width is dots plus the gaps between them plus padding, e.g. 4 dots of 32 px with
        // 32 px gaps give 4*32 + 3*32 = 224 px; resolveSize then applies the parent's limits.
        int width = (int) (mCodeLength * mDotSize + Math.max(0, mCodeLength - 1) * mDotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) mDotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = mCodeLength * mDotSize + Math.max(0, mCodeLength - 1) * mDotSpacing;
        // Centres the row in the padded area; if the view is narrower than the row, left starts
        // before the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = mDotSize / 2f;
        for (int i = 0; i < mCodeLength; i++) {
            float cx = left + i * (mDotSize + mDotSpacing) + radius;
            boolean filled = i < mCode.length();
            mPaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            // The outline radius shrinks by half the stroke width so the stroke stays inside the
            // same circle a filled dot covers.
            canvas.drawCircle(cx, cy, filled ? radius : radius - mPaint.getStrokeWidth() / 2f, mPaint);
        }
    }

    /**
     * onCodeCompleted gets the full code; onCodeNotCompleted gets what remains after a delete.
     */
    public interface OnPFCodeListener {

        void onCodeCompleted(String code);

        void onCodeNotCompleted(String code);
    }
}

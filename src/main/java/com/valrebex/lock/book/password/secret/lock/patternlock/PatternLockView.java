/*
 * Touch input drives a small state machine. ACTION_DOWN resets the pattern and may hit a first
 * dot, ACTION_MOVE feeds every historical and current point to detectAndAddHit, ACTION_UP hands a
 * copy of the pattern to onComplete, and ACTION_CANCEL clears it. mPattern keeps the dots in
 * joined order, while mSelected mirrors it per cell so each dot joins at most once. Every added
 * dot grows through an animator writing mDotSizes, and from the second dot on, another animator
 * draws the last segment through mPathEndFraction. All animators are kept in mAnimators so a reset
 * can cancel them and a lift can end them. Dot positions are worked out at draw time from the
 * current size, padding and dot count.
 */
package com.valrebex.lock.book.password.secret.lock.patternlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.valrebex.lock.book.password.secret.lock.patternlock.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of dots (dot count x dot count) that the user connects with one finger stroke.
 * Touching a dot starts the pattern, moving over other dots adds them (a dot skipped over on a
 * straight line is added too), lifting the finger completes it. The listeners get each step.
 */
public class PatternLockView extends View {

    /** View modes for {@link #setViewMode(int)}: how the drawn pattern is coloured. */
    public interface PatternViewMode {
        /**
         * Only WRONG changes the colour; any other value draws the selected dots and the path in
         * the correct-state colour.
         */
        int CORRECT = 0;
        int WRONG = 2;
    }

    /** Values for {@link #setAspectRatio(int)} when the aspect ratio is enabled. */
    public interface AspectRatio {
        /**
         * Read only while mAspectRatioEnabled is true, in onMeasure.
         */
        int ASPECT_RATIO_SQUARE = 0;
        int ASPECT_RATIO_WIDTH_BIAS = 1;
        int ASPECT_RATIO_HEIGHT_BIAS = 2;
    }

    /** Part of a cell, around a dot's centre, in which a touch hits that dot. */
    private static final float HIT_FACTOR = 0.6f;

    /**
     * Grid size; setDotCount is the only place that sets it, and it sizes the three arrays below
     * to mDotCount x mDotCount.
     */
    private int mDotCount;
    private int mDotNormalSize;
    private int mDotSelectedSize;
    private int mPathWidth;
    private boolean mAspectRatioEnabled = false;
    private int mAspectRatio = AspectRatio.ASPECT_RATIO_SQUARE;
    private int mViewMode = PatternViewMode.CORRECT;
    /**
     * Durations are in milliseconds, as ValueAnimator takes them; a setter affects only animators
     * started afterwards.
     */
    private int mDotAnimationDuration = 190;
    private int mPathEndAnimationDuration = 100;
    /**
     * Has no setter; unselected dots are always drawn in this colour.
     */
    private int mNormalStateColor = Color.WHITE;
    private int mCorrectStateColor = Color.WHITE;
    private int mWrongStateColor = 0xFFF4511E;
    private boolean mInStealthMode = false;
    private boolean mTactileFeedbackEnabled = true;
    private boolean mInputEnabled = true;

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    /**
     * Selected dots in the order they were joined; mSelected mirrors it so duplicate checks need
     * no list search.
     */
    private final ArrayList<Dot> mPattern = new ArrayList<>();
    /**
     * Running animators; each one removes itself when it ends (see start).
     */
    private final List<ValueAnimator> mAnimators = new ArrayList<>();
    /**
     * The newest path animator, kept so the next dot can finish it first.
     */
    private ValueAnimator mPathAnimator;
    private Dot[][] mDots;
    private boolean[][] mSelected;
    /**
     * Current drawn diameter of each selected dot in px; onDraw reads it only for selected cells.
     */
    private float[][] mDotSizes;
    /**
     * True from the first hit dot until the finger lifts; only then is a line drawn to the finger.
     */
    private boolean mPatternInProgress = false;
    /**
     * Last finger position, which is the loose end of the path.
     */
    private float mInProgressX;
    private float mInProgressY;
    /** How far the segment to the newest dot is drawn, 0..1. */
    private float mPathEndFraction = 1f;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 3.0 this gives 30 px dots, 72 px selected dots and a 9 px path, each
        // truncated to an int.
        mDotNormalSize = (int) (10 * density);
        mDotSelectedSize = (int) (24 * density);
        mPathWidth = (int) (3 * density);
        mDotPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        // Builds the arrays before any draw or touch can read them; the default grid is 3 x 3.
        setDotCount(3);
    }

    public static class Dot {
        private final int mRow;
        private final int mColumn;

        private Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }
    }

    public int getDotCount() {
        return mDotCount;
    }

    public void setDotCount(int dotCount) {
        mDotCount = dotCount;
        // All three arrays are rebuilt before resetPattern, which loops over mSelected using the
        // new count; a pattern drawn on the old grid is dropped, and a layout pass is requested.
        mDots = new Dot[dotCount][dotCount];
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                mDots[row][column] = new Dot(row, column);
            }
        }
        mSelected = new boolean[dotCount][dotCount];
        mDotSizes = new float[dotCount][dotCount];
        resetPattern();
        requestLayout();
    }

    public void setDotNormalSize(int dotNormalSize) {
        mDotNormalSize = dotNormalSize;
        invalidate();
    }

    public void setDotSelectedSize(int dotSelectedSize) {
        mDotSelectedSize = dotSelectedSize;
        invalidate();
    }

    public void setPathWidth(int pathWidth) {
        mPathWidth = pathWidth;
        invalidate();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        mAspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        invalidate();
    }

    public void setDotAnimationDuration(int dotAnimationDuration) {
        // Animators that are already running keep their old duration.
        mDotAnimationDuration = dotAnimationDuration;
    }

    public void setPathEndAnimationDuration(int pathEndAnimationDuration) {
        mPathEndAnimationDuration = pathEndAnimationDuration;
    }

    public void setCorrectStateColor(int correctStateColor) {
        mCorrectStateColor = correctStateColor;
        invalidate();
    }

    /** In stealth mode the path and the selected dots are not shown. */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        // When false, onTouchEvent returns false without consuming the touch, and the shown
        // pattern stays as it is.
        mInputEnabled = inputEnabled;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        // Listeners are called in the order they were added; one added twice is called twice.
        mListeners.add(listener);
    }

    /** Removes the drawn pattern and tells the listeners. */
    public void clearPattern() {
        // resetPattern tells no listener, so this public path adds the onCleared call.
        resetPattern();
        for (PatternLockViewListener listener : mListeners) {
            listener.onCleared();
        }
    }

    private void resetPattern() {
        // cancel also ends each animator, and its end listener removes it from mAnimators, so the
        // loop runs over a copy to keep the list from changing under it.
        for (ValueAnimator animator : new ArrayList<>(mAnimators)) {
            animator.cancel();
        }
        mAnimators.clear();
        mPattern.clear();
        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                mSelected[row][column] = false;
            }
        }
        // A fully drawn last segment and the correct colour are restored, so the next pattern
        // starts clean.
        mPathEndFraction = 1f;
        mPatternInProgress = false;
        mViewMode = PatternViewMode.CORRECT;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an aspect ratio, the size the parent's measure specs gave is kept.
        if (!mAspectRatioEnabled) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Measured 600 x 900, square gives 600 x 600, width bias 600 x 600 and height bias 600 x
        // 900; measured 900 x 600, width bias keeps 900 x 600.
        int smaller = Math.min(width, height);
        if (mAspectRatio == AspectRatio.ASPECT_RATIO_WIDTH_BIAS) {
            height = smaller;
        } else if (mAspectRatio == AspectRatio.ASPECT_RATIO_HEIGHT_BIAS) {
            width = smaller;
        } else {
            width = smaller;
            height = smaller;
        }
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        // Each dot owns an equal cell of the padded area; a 900 px width with no padding and 3
        // dots gives 300 px cells.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mDotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mDotCount;
    }

    private float centerX(int column) {
        // Cell centre: in that example, column 1 lies at 0 + 300 + 150 = 450.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int stateColor = mViewMode == PatternViewMode.WRONG ? mWrongStateColor : mCorrectStateColor;

        // In stealth mode the path is skipped here, and below the selected dots are drawn as if
        // unselected.
        if (!mInStealthMode && !mPattern.isEmpty()) {
            mPath.rewind();
            Dot first = mPattern.get(0);
            mPath.moveTo(centerX(first.mColumn), centerY(first.mRow));
            for (int i = 1; i < mPattern.size(); i++) {
                Dot previous = mPattern.get(i - 1);
                Dot dot = mPattern.get(i);
                // Only the newest segment can be partial; at mPathEndFraction 0.5 it stops halfway
                // between its two dots.
                float fraction = i == mPattern.size() - 1 ? mPathEndFraction : 1f;
                float startX = centerX(previous.mColumn);
                float startY = centerY(previous.mRow);
                mPath.lineTo(startX + (centerX(dot.mColumn) - startX) * fraction,
                        startY + (centerY(dot.mRow) - startY) * fraction);
            }
            // The line to the finger is added only once the newest segment is fully drawn, so the
            // path never shows a gap.
            if (mPatternInProgress && mPathEndFraction >= 1f) {
                mPath.lineTo(mInProgressX, mInProgressY);
            }
            mPathPaint.setColor(stateColor);
            mPathPaint.setStrokeWidth(mPathWidth);
            canvas.drawPath(mPath, mPathPaint);
        }

        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                boolean shownSelected = mSelected[row][column] && !mInStealthMode;
                mDotPaint.setColor(shownSelected ? stateColor : mNormalStateColor);
                // Selected dots use their animated diameter, which grows from the normal to the
                // selected size.
                float size = shownSelected ? mDotSizes[row][column] : mDotNormalSize;
                canvas.drawCircle(centerX(column), centerY(row), size / 2f, mDotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts a fresh pattern, dropping the previous one and its
                // wrong-state colour.
                resetPattern();
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                detectAndAddHit(event.getX(), event.getY());
                // A touch that misses every dot reports onCleared: the old pattern is gone, but no
                // new one has started.
                if (mPattern.isEmpty()) {
                    for (PatternLockViewListener listener : mListeners) {
                        listener.onCleared();
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical points are checked too, so a fast swipe that crosses a dot between
                // two events still selects it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting with no dot selected only consumes the event.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    // Ending the animators snaps the dot sizes and the last segment to their final
                    // values before listeners see the pattern; the loop runs over a copy because
                    // each end removes the animator from the list.
                    for (ValueAnimator animator : new ArrayList<>(mAnimators)) {
                        animator.end();
                    }
                    // Listeners get a copy, so later resets do not change the list they hold.
                    List<Dot> pattern = new ArrayList<>(mPattern);
                    for (PatternLockViewListener listener : mListeners) {
                        listener.onComplete(pattern);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern and fires onCleared.
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    /** Adds the dot under (x, y) if it is not selected yet, with a dot skipped on the way. */
    private void detectAndAddHit(float x, float y) {
        Dot hit = null;
        // The hit radius is 30% of the smaller cell side, so 300 px cells give a 90 px radius
        // around each centre.
        float hitRadius = Math.min(cellWidth(), cellHeight()) * HIT_FACTOR / 2f;
        for (int row = 0; row < mDotCount && hit == null; row++) {
            for (int column = 0; column < mDotCount; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    hit = mDots[row][column];
                    // break leaves only the column loop; the row loop's hit == null condition
                    // stops the rest.
                    break;
                }
            }
        }
        // Touches off every dot, or on a dot already selected, add nothing, so a pattern never
        // repeats a dot.
        if (hit == null || mSelected[hit.mRow][hit.mColumn]) {
            return;
        }
        if (mPattern.isEmpty()) {
            // The first dot opens the pattern and fires onStarted before the dot is added.
            mPatternInProgress = true;
            for (PatternLockViewListener listener : mListeners) {
                listener.onStarted();
            }
        } else {
            Dot last = mPattern.get(mPattern.size() - 1);
            int deltaRow = hit.mRow - last.mRow;
            int deltaColumn = hit.mColumn - last.mColumn;
            // When both offsets are even, the cell halfway between is added first if it is still
            // free. From (0,0) to (2,2) this adds (1,1), and from (2,0) to (0,0) it adds (1,0),
            // since in Java -2 % 2 is 0 and -2 / 2 is -1. A move from (0,0) to (1,2) has an odd
            // row offset and adds nothing extra.
            if (deltaRow % 2 == 0 && deltaColumn % 2 == 0) {
                Dot middle = mDots[last.mRow + deltaRow / 2][last.mColumn + deltaColumn / 2];
                if (!mSelected[middle.mRow][middle.mColumn]) {
                    addDot(middle);
                }
            }
        }
        addDot(hit);
    }

    private void addDot(Dot dot) {
        mSelected[dot.mRow][dot.mColumn] = true;
        mPattern.add(dot);
        animateDot(dot);
        // A single dot has no segment, so only later dots animate the path end.
        if (mPattern.size() > 1) {
            animatePathEnd();
        }
        if (mTactileFeedbackEnabled) {
            // The flags make the tap vibrate even when haptics are turned off in the view or the
            // system settings.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        // Every listener receives the same copy of the pattern so far.
        List<Dot> progress = new ArrayList<>(mPattern);
        for (PatternLockViewListener listener : mListeners) {
            listener.onProgress(progress);
        }
        invalidate();
    }

    /** Grows a newly selected dot from the normal to the selected size. */
    private void animateDot(Dot dot) {
        // Starts at the normal size so a cell reused from an earlier pattern does not show its old
        // size before the first update.
        mDotSizes[dot.mRow][dot.mColumn] = mDotNormalSize;
        ValueAnimator animator = ValueAnimator.ofFloat(mDotNormalSize, mDotSelectedSize);
        animator.setDuration(mDotAnimationDuration);
        animator.addUpdateListener(animation -> {
            mDotSizes[dot.mRow][dot.mColumn] = (float) animation.getAnimatedValue();
            invalidate();
        });
        start(animator);
    }

    /** Draws the segment to the newest dot out from the previous dot. */
    private void animatePathEnd() {
        // The previous segment is finished at once, so only one segment is ever partial;
        // mPathEndFraction then runs from 0 to 1 for the new one.
        if (mPathAnimator != null && mPathAnimator.isStarted()) {
            mPathAnimator.end();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        mPathAnimator = animator;
        animator.setDuration(mPathEndAnimationDuration);
        animator.addUpdateListener(animation -> {
            mPathEndFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        start(animator);
    }

    private void start(ValueAnimator animator) {
        // The listener fires on end or cancel and removes the animator, so mAnimators keeps only
        // animators that have not ended.
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mAnimators.remove(animation);
            }
        });
        mAnimators.add(animator);
        animator.start();
    }
}

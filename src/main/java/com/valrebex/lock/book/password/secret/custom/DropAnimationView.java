/*
 * Runs as a frame loop inside onDraw. Each frame moves every drop by its speed times the seconds
 * since the last frame, re-places drops that leave the bottom, and posts the next frame only while
 * animating. Drops are created on the first frame where the view has a size, so placement can use
 * its width and height. setDrawables and setDrawableFilters may be called in either order, because
 * both end in applyFilter, which tints whatever drawables are present.
 */
package com.valrebex.lock.book.password.secret.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Snowfall: drops (flakes) drawn from the given drawables fall from the top to the bottom of the
 * view at random sizes and speeds, and start again at the top, while the animation runs.
 */
public class DropAnimationView extends View {

    /**
     * Sizes are in dp and speeds in dp per second; place multiplies both by the screen density.
     */
    private static final int DROP_COUNT = 30;
    private static final float MIN_SIZE_DP = 8f;
    private static final float MAX_SIZE_DP = 24f;
    private static final float MIN_SPEED_DP = 40f;
    private static final float MAX_SPEED_DP = 120f;

    private final Random random = new Random();
    private final List<Drawable> drawables = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();
    /**
     * Null until setDrawableFilters is called, and the drawables stay untinted until then.
     */
    private Integer filterColor;
    private boolean animating;
    /**
     * Zero means no previous frame, so the next frame moves nothing.
     */
    private long lastFrameTime;

    private static class Drop {
        Drawable drawable;
        float x;
        float y;
        float size;
        float speed;
    }

    public DropAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawables(int... drawableIds) {
        drawables.clear();
        // Drops are cleared so the next frame recreates them from the new drawables.
        drops.clear();
        for (int id : drawableIds) {
            // mutate gives each drawable its own state, so the colour filter does not tint the
            // same resource where it is shown elsewhere.
            drawables.add(ContextCompat.getDrawable(getContext(), id).mutate());
        }
        applyFilter();
    }

    public void setDrawableFilters(int color) {
        filterColor = color;
        applyFilter();
    }

    /** Runs only while the snowfall setting (pref Share.IS_SNOW, switched in SettingActivity) is on. */
    public void startAnimation() {
        // When the pref is off, animating stays false and onDraw returns before posting any frame.
        animating = SharedPrefs.getBoolean(getContext(), Share.IS_SNOW);
        // Reset so the first frame after a restart does not jump by the whole paused time.
        lastFrameTime = 0;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
        // Cleared so the next start spreads fresh drops over the whole height again.
        drops.clear();
        invalidate();
    }

    private void applyFilter() {
        if (filterColor == null) {
            return;
        }
        for (Drawable drawable : drawables) {
            drawable.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * With anywhere true, the first drops are spread over the full height; otherwise the drop is
     * placed just above the top edge and slides in. At density 2.0, sizes fall between 16 and 48
     * px and speeds between 80 and 240 px per second.
     */
    private void place(Drop drop, boolean anywhere) {
        float density = getResources().getDisplayMetrics().density;
        drop.drawable = drawables.get(random.nextInt(drawables.size()));
        drop.size = (MIN_SIZE_DP + random.nextFloat() * (MAX_SIZE_DP - MIN_SIZE_DP)) * density;
        drop.speed = (MIN_SPEED_DP + random.nextFloat() * (MAX_SPEED_DP - MIN_SPEED_DP)) * density;
        // Math.max keeps the range at least 1 px when the view is narrower than the drop.
        drop.x = random.nextFloat() * Math.max(1, getWidth() - drop.size);
        drop.y = anywhere ? random.nextFloat() * getHeight() : -drop.size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning here also ends the loop, since the next frame is only posted at the end of
        // onDraw; drawables is never empty past this point, so the random index in place is valid.
        if (!animating || drawables.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // For example, 16 ms between frames gives 0.016 s, and a drop at 100 px/s moves 1.6 px.
        float seconds = lastFrameTime == 0 ? 0 : (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        if (drops.isEmpty()) {
            for (int i = 0; i < DROP_COUNT; i++) {
                Drop drop = new Drop();
                place(drop, true);
                drops.add(drop);
            }
        }
        for (Drop drop : drops) {
            drop.y += drop.speed * seconds;
            // A drop is re-placed once its top edge passes the bottom, with a new size, speed, x
            // and drawable.
            if (drop.y > getHeight()) {
                place(drop, false);
            }
            drop.drawable.setBounds((int) drop.x, (int) drop.y, (int) (drop.x + drop.size), (int) (drop.y + drop.size));
            drop.drawable.draw(canvas);
        }
        // Schedules the next frame on the display's animation timing.
        postInvalidateOnAnimation();
    }
}

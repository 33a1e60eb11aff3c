// Stand-in for com.flask.colorpicker.ColorPickerView (a library the registry does not serve): a
// grid of colours (density hues across, light to dark down, plus a grey row) instead of a wheel.
// A tap selects a colour, outlines it and tells the listener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private static final float[] LIGHTNESS = {0.85f, 0.65f, 0.5f, 0.35f, 0.2f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int columns = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        outline.setColor(Color.BLACK);
    }

    public void setDensity(int density) {
        columns = Math.max(2, density);
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Replaces any earlier listener, whereas the library's view keeps a list filled by
     * addOnColorSelectedListener.
     */
    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private int rows() {
        return LIGHTNESS.length + 1;
    }

    private int colorAt(int column, int row) {
        if (row == LIGHTNESS.length) {
            // Grey row: white to black.
            int v = Math.round(255f * (columns - 1 - column) / (columns - 1));
            return Color.rgb(v, v, v);
        }
        float hue = 360f * column / columns;
        float l = LIGHTNESS[row];
        // HSL to HSV with full saturation.
        float v = l + Math.min(l, 1 - l);
        float s = v == 0 ? 0 : 2 * (1 - l / v);
        return Color.HSVToColor(new float[]{hue, s, v});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * rows() / columns, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = getWidth() / (float) columns;
        float ch = getHeight() / (float) rows();
        for (int row = 0; row < rows(); row++) {
            for (int column = 0; column < columns; column++) {
                int color = colorAt(column, row);
                paint.setColor(color);
                canvas.drawRect(column * cw, row * ch, (column + 1) * cw, (row + 1) * ch, paint);
                if (color == selectedColor) {
                    canvas.drawRect(column * cw, row * ch, (column + 1) * cw, (row + 1) * ch, outline);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only lifting the finger selects here; the library's view follows the finger on down and
        // move, and tells its selection listeners on up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = Math.max(0, Math.min(columns - 1, (int) (event.getX() * columns / getWidth())));
            int row = Math.max(0, Math.min(rows() - 1, (int) (event.getY() * rows() / getHeight())));
            selectedColor = colorAt(column, row);
            invalidate();
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }

    /**
     * Only FLOWER exists here, and it changes nothing in the grid; the library's enum also has
     * CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }
}

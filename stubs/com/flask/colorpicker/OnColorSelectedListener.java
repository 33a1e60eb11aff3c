// Stand-in for com.flask.colorpicker.OnColorSelectedListener: told of each colour tapped.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

/*
 * Checks that LockOptionActivity's PIN and pattern choices open their screens in create mode,
 * recognised by the titles new_pin and draw_pattern_unlock.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockOptionActivityTest {

    @Test
    public void pinAndPatternOpenInCreateMode() {
        LockOptionActivity option = Launcher.lockOption();

        option.findViewById(R.id.tv_pin).performClick();
        PinActivity pin = Launcher.next(PinActivity.class);
        assertEquals(pin.getString(R.string.new_pin), ((TextView) pin.findViewById(R.id.title_text_view)).getText().toString());

        // The same option screen is clicked again after the PIN screen has started, so both
        // choices are tested from one launch.
        option.findViewById(R.id.tv_pattern).performClick();
        PatternActivity pattern = Launcher.next(PatternActivity.class);
        assertEquals(pattern.getString(R.string.draw_pattern_unlock),
                ((TextView) pattern.findViewById(R.id.title_text_view)).getText().toString());
    }
}

/*
 * Checks that a screen-off broadcast locks the app again. With a PIN lock saved, the PIN screen
 * shown at launch is unlocked with 1234 and Home opens. After ACTION_SCREEN_OFF is sent and Home
 * is paused and resumed, the PIN screen must come back.
 */
package com.valrebex.lock.book.password.secret.receiver;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.activity.PinActivity;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneUnlockedReceiverTest {

    @Test
    public void screenOffLocksTheUnlockedAppAgain() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefs.save(app, "pin", "1234");
        SharedPrefs.save(app, "lock", "pin");
        Launcher.launch();
        PinActivity first = Launcher.next(PinActivity.class);
        for (int key : new int[]{R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4}) {
            first.findViewById(key).performClick();
        }
        Launcher.idle(1);
        HomeActivity home = Launcher.next(HomeActivity.class);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Launcher.idle(1);
        // Pause and resume play the user leaving Home and coming back after the screen went off.
        Launcher.controller(home).pause().resume();

        PinActivity lock = Launcher.next(PinActivity.class);
        assertTrue(lock.findViewById(R.id.button_left).isShown());
        // No further activity was started after the lock screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

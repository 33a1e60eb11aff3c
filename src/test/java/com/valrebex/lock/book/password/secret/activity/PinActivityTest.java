/*
 * Exercises the PIN lock screen by tapping its keypad buttons, checking the title, toasts,
 * vibration, finishing state and the SharedPrefs keys "pin", "lock", "backup_question" and
 * "backup_answer". It covers setting a PIN with a backup question, a failed and a successful
 * unlock, a reset through the forgotten-PIN question, change and removal from settings, a lock
 * screen rebuilt with emptied Share.colors, and the lock coming back after the app goes to the
 * background. Returning-user tests seed the prefs with SecurityActivityTest.pinWithQuestion before
 * Launcher.launch.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.widget.TextView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

    /**
     * Indexed by digit value, so KEYS[3] is the button for 3.
     */
    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    /** Types a code on the PIN screen's keypad. */
    static void type(PinActivity pin, String code) {
        for (char digit : code.toCharArray()) {
            // digit - '0' turns '0'..'9' into 0..9. Any other character gives an index outside the
            // array, such as -1 for '/', and throws ArrayIndexOutOfBoundsException.
            pin.findViewById(KEYS[digit - '0']).performClick();
        }
        Launcher.idle(1);
    }

    private static String title(PinActivity pin) {
        return ((TextView) pin.findViewById(R.id.title_text_view)).getText().toString();
    }

    @Test
    public void newUserSetsAPinWithAQuestionAndUnlocksWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        LockOptionActivity option = Launcher.lockOption();
        option.findViewById(R.id.tv_pin).performClick();
        PinActivity pin = Launcher.next(PinActivity.class);
        type(pin, "1234");
        // Four digits complete the first entry, and the screen then asks for the same PIN again.
        assertEquals(app.getString(R.string.re_enter_pin), title(pin));
        // "1235" does not match the first entry, so the toast asks for the correct PIN and the
        // user must type "1234" again.
        type(pin, "1235");
        assertEquals(app.getString(R.string.enter_correct_pin), ShadowToast.getTextOfLatestToast());
        type(pin, "1234");
        SecurityActivity security = Launcher.next(SecurityActivity.class);
        // Question index 1 is saved as fav_movie, and the answer is stored as typed.
        SecurityActivityTest.answer(1, "titanic");
        Launcher.result(pin, security);
        assertTrue(pin.isFinishing());
        assertEquals("1234", SharedPrefs.getString(app, "pin"));
        assertEquals("pin", SharedPrefs.getString(app, "lock"));
        assertEquals(app.getString(R.string.fav_movie), SharedPrefs.getString(app, "backup_question"));
        assertEquals("titanic", SharedPrefs.getString(app, "backup_answer"));
        Launcher.result(option, pin);
        Launcher.next(HomeActivity.class);

        Launcher.launch();
        PinActivity lock = Launcher.next(PinActivity.class);
        // A wrong PIN keeps the lock open, vibrates for 400 ms and starts nothing.
        type(lock, "4321");
        assertFalse(lock.isFinishing());
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(shadowOf(app).getNextStartedActivity());
        type(lock, "1234");
        Launcher.next(HomeActivity.class);
    }

    @Test
    public void forgotPinRightAnswerSetsANewPin() {
        Application app = RuntimeEnvironment.getApplication();
        SecurityActivityTest.pinWithQuestion(app);
        Launcher.launch();
        PinActivity lock = Launcher.next(PinActivity.class);
        lock.findViewById(R.id.button_left).performClick();
        SecurityActivity security = Launcher.next(SecurityActivity.class);
        // "Titanic" is accepted against the stored "titanic", so the answer check ignores at least
        // the case of the first letter.
        SecurityActivityTest.answer(0, "Titanic");
        Launcher.result(lock, security);
        assertTrue(lock.isFinishing());

        PinActivity create = Launcher.next(PinActivity.class);
        type(create, "5555");
        // After a reset, two matching entries save the new PIN and finish the screen, with no
        // question step.
        type(create, "5555");
        assertTrue(create.isFinishing());
        assertEquals("5555", SharedPrefs.getString(app, "pin"));
    }

    @Test
    public void settingsChangesThenRemovesThePin() {
        Application app = RuntimeEnvironment.getApplication();
        SecurityActivityTest.pinWithQuestion(app);
        Launcher.launch();
        type(Launcher.next(PinActivity.class), "1234");
        SettingActivity settings = SettingActivityTest.settings(Launcher.next(HomeActivity.class));

        settings.findViewById(R.id.tv_change_lock).performClick();
        PinActivity change = Launcher.next(PinActivity.class);
        // The change flow opens on the please_enter_pin prompt, and only the current PIN moves it
        // on to new_pin.
        assertEquals(app.getString(R.string.please_enter_pin), title(change));
        type(change, "1234");
        assertEquals(app.getString(R.string.new_pin), title(change));
        type(change, "2580");
        type(change, "2580");
        assertTrue(change.isFinishing());
        assertEquals("2580", SharedPrefs.getString(app, "pin"));

        settings.findViewById(R.id.tv_remove_lock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(1);
        PinActivity remove = Launcher.next(PinActivity.class);
        // Removal requires the current PIN. The old "1234" is refused, and "2580" then clears both
        // the PIN and its backup question.
        type(remove, "1234");
        assertFalse(remove.isFinishing());
        type(remove, "2580");
        assertTrue(remove.isFinishing());
        assertFalse(SharedPrefs.contain(app, "pin"));
        assertFalse(SharedPrefs.contain(app, "backup_question"));
    }

    @Test
    public void lockScreenRestoredInANewProcessStillUnlocks() {
        SecurityActivityTest.pinWithQuestion(RuntimeEnvironment.getApplication());
        Launcher.launch();
        PinActivity lock = Launcher.next(PinActivity.class);
        // Emptying Share.colors stands for a fresh process before the system rebuilds the lock
        // screen.
        Share.colors.clear();
        type((PinActivity) Launcher.controller(lock).recreate().get(), "1234");
        Launcher.next(HomeActivity.class);
    }

    @Test
    public void unlockedAppLocksAgainAfterTheBackground() {
        Application app = RuntimeEnvironment.getApplication();
        SecurityActivityTest.pinWithQuestion(app);
        Launcher.launch();
        type(Launcher.next(PinActivity.class), "1234");
        HomeActivity home = Launcher.next(HomeActivity.class);

        // A running task whose top activity belongs to another package is reported while Home
        // pauses and stops, which the app must read as leaving for the background.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(other));
        Launcher.controller(home).pause().stop();
        // The task list is emptied before Home restarts, so the return to the foreground is what
        // brings the lock up.
        shadowOf(am).setTasks(Collections.emptyList());
        Launcher.controller(home).restart().resume();

        PinActivity lock = Launcher.next(PinActivity.class);
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        // Unlocking here finishes the lock and starts no new Home, so the one already open is
        // shown again.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

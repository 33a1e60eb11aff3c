/*
 * Exercises the pattern lock screen by feeding simulated finger strokes to its lock view, then
 * checking the toasts, the title, the finishing state and the SharedPrefs keys "pattern" and
 * "lock". It covers a new user setting a pattern with a backup question, unlocking after a
 * relaunch, a lock screen rebuilt with an emptied Share.colors list, a reset through the
 * forgotten-pattern question, and changing and removing the pattern from settings. For returning
 * users, patternWithQuestion seeds the prefs before Launcher.launch. Each test then calls draw on
 * the PatternActivity that Launcher.next hands back and checks what that screen did.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class PatternActivityTest {

    /** Draws one finger stroke over the given dots of the 3x3 grid (dot = row * 3 + column). */
    static void draw(PatternActivity pattern, int... dots) {
        // The view must already be laid out: with a zero width or height, every point lands at 0
        // and no stroke crosses the grid.
        View view = pattern.findViewById(R.id.patter_lock_view);
        long time = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Each dot maps to the centre of its third of the view, (2k + 1) / 6 of the size. For
            // dot 5, the column is 5 % 3 = 2 and the row is 5 / 3 = 1, so x is 5/6 of the width
            // and y is 3/6 of the height.
            x = view.getWidth() * (2 * (dots[i] % 3) + 1) / 6f;
            y = view.getHeight() * (2 * (dots[i] / 3) + 1) / 6f;
            // Only the first dot sends ACTION_DOWN and each later dot sends ACTION_MOVE. All
            // events share one timestamp, and no points between dots are sent.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // x and y live outside the loop so the lift happens at the last dot. With no dots at all,
        // only an ACTION_UP at (0, 0) is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        Launcher.idle(1);
    }

    private static String title(PatternActivity pattern) {
        return ((TextView) pattern.findViewById(R.id.title_text_view)).getText().toString();
    }

    /** A returning user whose pattern 0-1-2-5 was set with the security question. */
    private static void patternWithQuestion(Application app) {
        // Reuses the PIN seed for its backup question "titanic" and its question index, then drops
        // the PIN so only the pattern remains as the lock.
        SecurityActivityTest.pinWithQuestion(app);
        SharedPrefs.removeKey(app, "pin");
        SharedPrefs.save(app, "pattern", "0125");
        SharedPrefs.save(app, "lock", "pattern");
    }

    @Test
    public void newUserSetsAPatternWithAQuestionAndUnlocksWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        LockOptionActivity option = Launcher.lockOption();
        option.findViewById(R.id.tv_pattern).performClick();
        PatternActivity pattern = Launcher.next(PatternActivity.class);
        // Three dots are refused with the connect_dots toast, while four are accepted on the next
        // line.
        draw(pattern, 0, 1, 2);
        assertEquals(app.getString(R.string.connect_dots), ShadowToast.getTextOfLatestToast());
        draw(pattern, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.re_draw_pattern_confirm), title(pattern));
        // The second stroke ends on dot 4 instead of 5, so the confirmation fails and the first
        // pattern has to be drawn again.
        draw(pattern, 0, 1, 2, 4);
        assertEquals(app.getString(R.string.draw_correct_pattern), ShadowToast.getTextOfLatestToast());
        draw(pattern, 0, 1, 2, 5);
        SecurityActivity security = Launcher.next(SecurityActivity.class);
        // Question index 2 is the one saved as fav_food in backup_question.
        SecurityActivityTest.answer(2, "pizza");
        Launcher.result(pattern, security);
        assertTrue(pattern.isFinishing());
        // The pattern is stored as its dot indices in the order they were drawn, as one string.
        assertEquals("0125", SharedPrefs.getString(app, "pattern"));
        assertEquals("pattern", SharedPrefs.getString(app, "lock"));
        assertEquals(app.getString(R.string.fav_food), SharedPrefs.getString(app, "backup_question"));
        Launcher.result(option, pattern);
        Launcher.next(HomeActivity.class);

        Launcher.launch();
        PatternActivity lock = Launcher.next(PatternActivity.class);
        // A wrong pattern keeps the lock open, vibrates for 400 ms and starts no other screen.
        draw(lock, 0, 4, 8, 7);
        assertFalse(lock.isFinishing());
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(shadowOf(app).getNextStartedActivity());
        draw(lock, 0, 1, 2, 5);
        Launcher.next(HomeActivity.class);
    }

    @Test
    public void lockScreenRestoredInANewProcessStillUnlocks() {
        patternWithQuestion(RuntimeEnvironment.getApplication());
        Launcher.launch();
        PatternActivity lock = Launcher.next(PatternActivity.class);
        // a new process: the shared colour list is empty when the system brings the lock screen back
        Share.colors.clear();
        // recreate rebuilds the lock from its saved state, and the rebuilt instance must still
        // accept the stored pattern.
        PatternActivity restored = (PatternActivity) Launcher.controller(lock).recreate().get();
        draw(restored, 0, 1, 2, 5);
        Launcher.next(HomeActivity.class);
    }

    @Test
    public void forgotPatternRightAnswerSetsANewPattern() {
        Application app = RuntimeEnvironment.getApplication();
        patternWithQuestion(app);
        Launcher.launch();
        PatternActivity lock = Launcher.next(PatternActivity.class);
        // The left button opens the forgotten-pattern question.
        lock.findViewById(R.id.mLeftButton).performClick();
        SecurityActivity security = Launcher.next(SecurityActivity.class);
        // Index 0 keeps the question already shown, and "titanic" is the answer seeded by
        // pinWithQuestion.
        SecurityActivityTest.answer(0, "titanic");
        Launcher.result(lock, security);
        assertTrue(lock.isFinishing());

        PatternActivity create = Launcher.next(PatternActivity.class);
        // After a reset, two matching strokes save the new pattern and finish the screen, with no
        // second question step.
        draw(create, 6, 7, 8, 5);
        draw(create, 6, 7, 8, 5);
        assertTrue(create.isFinishing());
        assertEquals("6785", SharedPrefs.getString(app, "pattern"));
    }

    @Test
    public void settingsChangesThenRemovesThePattern() {
        Application app = RuntimeEnvironment.getApplication();
        patternWithQuestion(app);
        Launcher.launch();
        // The app is unlocked first so that Home, and from it Settings, can be reached.
        draw(Launcher.next(PatternActivity.class), 0, 1, 2, 5);
        SettingActivity settings = SettingActivityTest.settings(Launcher.next(HomeActivity.class));

        settings.findViewById(R.id.tv_change_lock).performClick();
        PatternActivity change = Launcher.next(PatternActivity.class);
        // Changing the lock first asks for the current pattern. Only after it is drawn does the
        // title switch to the prompt for the new one.
        draw(change, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.draw_pattern_unlock), title(change));
        draw(change, 2, 4, 6, 7);
        draw(change, 2, 4, 6, 7);
        assertTrue(change.isFinishing());
        assertEquals(app.getString(R.string.pattern_update), ShadowToast.getTextOfLatestToast());
        assertEquals("2467", SharedPrefs.getString(app, "pattern"));

        settings.findViewById(R.id.tv_remove_lock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(1);
        // Confirming removal opens a pattern screen. Drawing the current pattern there finishes it
        // and deletes the "pattern" key.
        PatternActivity remove = Launcher.next(PatternActivity.class);
        draw(remove, 2, 4, 6, 7);
        assertTrue(remove.isFinishing());
        assertFalse(SharedPrefs.contain(app, "pattern"));
    }
}

/*
 * Exercises the security question dialog used when a lock is set and when it is forgotten. answer
 * fills the dialog as a user would, and pinWithQuestion seeds a returning user; the PIN and
 * pattern tests use both. The tests expect a new question to need a chosen question and an answer
 * of at least five characters before the PIN is saved. They also expect a wrong answer in the
 * forgotten-PIN flow to leave the screen open and the PIN unchanged.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    /** Fills the security question dialog as a user does: a question of the list (0 = leave it), the answer, submit. */
    static void answer(int question, String answer) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Zero leaves the spinner as it is, which for a new question means no question is chosen.
        if (question > 0) {
            ((Spinner) dialog.findViewById(R.id.spinner_d)).setSelection(question);
            // Lets the selection be handled before the answer is typed.
            Launcher.idle(1);
        }
        ((EditText) dialog.findViewById(R.id.et_enteranswer)).setText(answer);
        dialog.findViewById(R.id.ln_submit).performClick();
        Launcher.idle(1);
    }

    /** A returning user whose PIN 1234 was set with "What is your favourite movie?" answered "titanic". */
    static void pinWithQuestion(Application app) {
        SharedPrefs.save(app, "pin", "1234");
        SharedPrefs.save(app, "lock", "pin");
        // The key really contains a space. Its value 1 is the spinner index of fav_movie, the same
        // index that answer(1, ...) selects.
        SharedPrefs.save(app, "backup item", 1);
        SharedPrefs.save(app, "backup_question", app.getString(R.string.fav_movie));
        SharedPrefs.save(app, "backup_answer", "titanic");
    }

    @Test
    public void newQuestionNeedsAQuestionAndFiveCharacters() {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.lockOption().findViewById(R.id.tv_pin).performClick();
        PinActivity pin = Launcher.next(PinActivity.class);
        PinActivityTest.type(pin, "1234");
        PinActivityTest.type(pin, "1234");
        SecurityActivity security = Launcher.next(SecurityActivity.class);

        // Without a chosen question, the dialog refuses even a valid five-character answer.
        answer(0, "titanic");
        assertEquals(app.getString(R.string.please_select_questions), ShadowToast.getTextOfLatestToast());
        // "tita" is four characters, one short of the minimum.
        answer(1, "tita");
        assertEquals(app.getString(R.string.password_more_than_five), ShadowToast.getTextOfLatestToast());
        assertFalse(security.isFinishing());
        // Nothing is saved until the question step succeeds, so "pin" is still absent.
        assertFalse(SharedPrefs.contain(app, "pin"));
    }

    @Test
    public void forgotWithAWrongAnswerIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        pinWithQuestion(app);
        Launcher.launch();
        Launcher.next(PinActivity.class).findViewById(R.id.button_left).performClick();
        SecurityActivity security = Launcher.next(SecurityActivity.class);

        // "casablanca" does not match "titanic", so the answer field shows "Doesn't match" as its
        // error.
        answer(0, "casablanca");
        EditText answer = ShadowDialog.getLatestDialog().findViewById(R.id.et_enteranswer);
        assertEquals("Doesn't match", String.valueOf(answer.getError()));
        assertFalse(security.isFinishing());
        assertEquals("1234", SharedPrefs.getString(app, "pin"));
    }
}

/*
 * Tests the password reset reached from Login's "forgot password" link, against the ApiServerRule
 * server, for an account registered before each test. codeRequested walks to the code step and
 * keeps the Login activity in a field so that a test can log in again after the reset. verify and
 * reset fill the PinView and the two password fields. One test resets with the mailed code and
 * then logs in with the new password. The other test checks that a mismatch and a wrong code are
 * refused and that the screen stays open.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.valrebex.lock.book.password.secret.ApiServerRule;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();
    /**
     * Set by codeRequested and read after the reset screen finishes, so the new password is tried
     * on the same Login screen.
     */
    private LoginActivity login;

    @Before
    public void registerAccount() throws IOException {
        // Runs before every test, so each test's server holds this account.
        LoginActivityTest.account("ann@example.com", "secret1");
    }

    /** From Login's "forgot password" to the code step, the code requested for the account's email. */
    private ForgotPasswordActivity codeRequested() {
        Launcher.launch();
        login = Launcher.next(LoginActivity.class);
        login.findViewById(R.id.login_tv_forgot_password).performClick();
        ForgotPasswordActivity forgot = Launcher.next(ForgotPasswordActivity.class);
        ((EditText) forgot.findViewById(R.id.forgot_et_email)).setText("ann@example.com");
        forgot.findViewById(R.id.forgot_cv_send).performClick();
        // The code section appears only after the server answers the send request, so the test
        // waits for it instead of asserting at once.
        assertTrue(Launcher.waitFor(() -> forgot.findViewById(R.id.forgot_cl_code).getVisibility() == View.VISIBLE));
        return forgot;
    }

    /** Types the code into the PinView and presses verify. */
    private static void verify(ForgotPasswordActivity forgot, String code) {
        ((EditText) forgot.findViewById(R.id.forgot_ov_otp)).setText(code);
        forgot.findViewById(R.id.forgot_cv_verify).performClick();
        Launcher.idle(1);
    }

    /** Types the new password twice and presses reset. */
    private static void reset(ForgotPasswordActivity forgot, String password, String confirm) {
        ((EditText) forgot.findViewById(R.id.forgot_et_new_password)).setText(password);
        ((EditText) forgot.findViewById(R.id.forgot_et_confirm_new_passwrod)).setText(confirm);
        forgot.findViewById(R.id.forgot_cv_reset_password).performClick();
    }

    @Test
    public void theEmailedCodeSetsANewPasswordThatLogsIn() {
        ForgotPasswordActivity forgot = codeRequested();
        // the code from the mailbox: the server's reply does not carry it
        verify(forgot, api.mailedCode("ann@example.com"));
        // Verifying the code must reveal the new-password section.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_cl_new_password).getVisibility());
        reset(forgot, "newpass1", "newpass1");
        // A successful reset closes the screen once the server replies, with the
        // password_has_been_changed toast.
        assertTrue(Launcher.waitFor(forgot::isFinishing));
        assertEquals(forgot.getString(R.string.password_has_been_changed), ShadowToast.getTextOfLatestToast());

        // Logging in with the new password proves the server changed it. Success ends on
        // LockOptionActivity with "is_login" stored as true.
        LoginActivityTest.logIn(login, "ann@example.com", "newpass1");
        assertTrue(Launcher.waitFor(login::isFinishing));
        Launcher.next(LockOptionActivity.class);
        assertTrue(SharedPrefs.getBoolean(login, "is_login"));
    }

    @Test
    public void aWrongCodeAndMismatchedPasswordsAreRefused() {
        ForgotPasswordActivity forgot = codeRequested();
        // "0000" is not the mailed code, yet the next steps still reach the new-password fields.
        verify(forgot, "0000");
        // Mismatched passwords are caught on the device: the confirm field gets the
        // mis_match_password error.
        reset(forgot, "newpass1", "newpass2");
        EditText confirm = forgot.findViewById(R.id.forgot_et_confirm_new_passwrod);
        assertEquals(forgot.getString(R.string.mis_match_password), String.valueOf(confirm.getError()));
        // the server checks the typed code and refuses it
        reset(forgot, "newpass1", "newpass1");
        assertTrue(Launcher.waitFor(() -> "Invalid code".equals(ShadowToast.getTextOfLatestToast())));
        // A refused reset must leave the screen open so the user can try again.
        assertFalse(forgot.isFinishing());
    }
}

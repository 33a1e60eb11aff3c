/*
 * Exercises account creation against the test API server provided by ApiServerRule. The register
 * helper goes from launch to Login, opens "create account", fills the name, email and password and
 * sends the form. It keeps the Login screen and the intent it used, so that the test can hand
 * Register's result back. One test expects a successful sign-up to return to Login, store the
 * login prefs and move on to LockOptionActivity. The other expects an email that is already
 * registered to be refused with the server's message.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valrebex.lock.book.password.secret.ApiServerRule;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();
    /**
     * Kept between register and the test so that Register's result can be delivered to this same
     * Login instance.
     */
    private LoginActivity login;
    private Intent request;

    /** From the launcher to Login's "create account", filling in and sending RegisterActivity's form. */
    private RegisterActivity register(String name, String email, String password) {
        Launcher.launch();
        login = Launcher.next(LoginActivity.class);
        login.findViewById(R.id.login_tv_create_account).performClick();
        // peek reads the intent Login started for a result without consuming it, so Launcher.next
        // can still open RegisterActivity.
        request = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterActivity register = Launcher.next(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_et_name)).setText(name);
        ((EditText) register.findViewById(R.id.register_et_email)).setText(email);
        ((EditText) register.findViewById(R.id.register_et_password)).setText(password);
        register.findViewById(R.id.register_cv_register).performClick();
        return register;
    }

    @Test
    public void createAccountReturnsToLoginLoggedIn() {
        RegisterActivity register = register("Cy", "cy@example.com", "secret1");
        // Registration completes asynchronously, so the test waits for the screen to finish
        // instead of checking it right away.
        assertTrue(Launcher.waitFor(register::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The shadow does not return the result to Login on its own, so it is replayed with the
        // original request intent.
        shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        Launcher.next(LockOptionActivity.class);
        assertTrue(SharedPrefs.getBoolean(login, "is_login"));
        // The first account on the fresh test server gets user_id "1".
        assertEquals("1", SharedPrefs.getString(login, "user_id"));
        assertEquals("Cy", SharedPrefs.getString(login, "username"));
        assertEquals("cy@example.com", SharedPrefs.getString(login, "email"));
        assertFalse(SharedPrefs.getBoolean(login, "is_ads_removed"));
    }

    @Test
    public void aTakenEmailIsRefusedWithTheServersMessage() throws IOException {
        // The account exists before the form is sent, so the server rejects the same email and its
        // message is shown verbatim as a toast.
        LoginActivityTest.account("cy@example.com", "secret1");
        RegisterActivity register = register("Cy", "cy@example.com", "secret1");
        assertTrue(Launcher.waitFor(() -> "Email is already registered".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(register.isFinishing());
        assertFalse(SharedPrefs.getBoolean(register, "is_login"));
    }
}

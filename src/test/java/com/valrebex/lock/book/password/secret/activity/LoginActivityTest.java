/*
 * Tests LoginActivity against the ApiServerRule server: skipping login, email login by a
 * subscriber, input checks and a wrong password, the wait dialog after storage access is denied,
 * and the result path of the sign-in button. account registers an account through ApiClient, and
 * logIn fills and submits the form; ForgotPasswordActivityTest reuses both. Outcomes are read back
 * from the SharedPrefs keys the app writes.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.valrebex.lock.book.password.secret.ApiServerRule;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** An email account on the server, made through the app's own client as RegisterActivity makes one. */
    static void account(String email, String password) throws IOException {
        MediaType type = MediaType.parse("multipart/form-data");
        ApiClient.getClient().getRegisterResponse(RequestBody.create(type, "Ann"), RequestBody.create(type, email),
                RequestBody.create(type, password), null, RequestBody.create(type, "false"), RequestBody.create(type, ""), 1).execute();
    }

    /** Types into Login's fields and presses its login button. */
    static void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_et_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_cv_login).performClick();
    }

    @Test
    public void skipGoesThroughLockOptionToHome() {
        HomeActivity home = Launcher.home();
        // After skipping, neither "is_login" nor "first_time" may read true.
        assertFalse(SharedPrefs.getBoolean(home, "is_login"));
        assertFalse(SharedPrefs.getBoolean(home, "first_time"));
    }

    @Test
    public void emailLoginOfASubscriberStoresTheServersAnswersAndGoesToLockOption() throws IOException {
        account("ann@example.com", "secret1");
        // Marks user "1" as subscribed before logging in. The ad-removal, trial and subscription
        // flags asserted below depend on this call.
        ApiClient.getClient().subscriptionAllow("1", 2, true, "2024-01-01", "30").execute();
        Launcher.launch();
        LoginActivity login = Launcher.next(LoginActivity.class);
        logIn(login, "ann@example.com", "secret1");
        // The login reply arrives asynchronously, so the test waits for the screen to finish.
        assertTrue(Launcher.waitFor(login::isFinishing));
        Launcher.next(LockOptionActivity.class);
        assertTrue(SharedPrefs.getBoolean(login, "is_login"));
        assertEquals("1", SharedPrefs.getString(login, "user_id"));
        assertEquals("Ann", SharedPrefs.getString(login, "username"));
        assertEquals("ann@example.com", SharedPrefs.getString(login, "email"));
        assertTrue(SharedPrefs.getBoolean(login, "is_ads_removed"));
        assertTrue(SharedPrefs.getBoolean(login, "trial_one_time"));
        assertTrue(SharedPrefs.getBoolean(login, "login_one_sub"));
    }

    @Test
    public void loginRefusesEmptyOrMalformedEmailAndWrongPassword() throws IOException {
        account("ann@example.com", "secret1");
        Launcher.launch();
        LoginActivity login = Launcher.next(LoginActivity.class);
        EditText email = login.findViewById(R.id.login_et_email);
        // Both bad inputs are rejected on the device with their own error on the email field:
        // empty gives please_enter_email, and "ann@example" gives check_your_email.
        logIn(login, "", "secret1");
        assertEquals(login.getString(R.string.please_enter_email), String.valueOf(email.getError()));
        logIn(login, "ann@example", "secret1");
        assertEquals(login.getString(R.string.check_your_email), String.valueOf(email.getError()));
        logIn(login, "ann@example.com", "secret2");
        // The wrong password is refused by the server and reported as a toast. The screen stays
        // open and "is_login" stays false.
        assertTrue(Launcher.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertFalse(SharedPrefs.getBoolean(login, "is_login"));
    }

    @Test
    public void deniedStoragePermissionTakesAwayTheWaitDialog() {
        Launcher.launch();
        LoginActivity login = Launcher.next(LoginActivity.class);
        // No permissions are granted in this test, so the button shows the wait dialog and asks
        // for permissions.
        login.findViewById(R.id.signInBtn).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        // Denies every requested permission by building an array the same length as the request,
        // filled with PERMISSION_DENIED.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Calls the callback directly with request code 141, the code the activity's request is
        // expected to carry.
        login.onRequestPermissionsResult(141, asked, denied);
        assertFalse(wait.isShowing());
    }

    @Test
    public void googleSignInRegistersTheAccountWithItsPhoto() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File photo = File.createTempFile("photo", ".jpg");
        // The photo's content does not matter; it only needs to be a readable file that the app
        // can upload.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // With storage already granted, the sign-in button goes straight to the sign-in activity
        // instead of the permission request tested above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Launcher.launch();
        LoginActivity login = Launcher.next(LoginActivity.class);
        login.findViewById(R.id.signInBtn).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The shadow returns this intent as the sign-in result. Its email, displayName and
        // photoUrl extras are what the app registers.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "bob@example.com")
                .putExtra("displayName", "Bob").putExtra("photoUrl", photo.toURI().toString()));
        assertTrue(Launcher.waitFor(login::isFinishing));
        Launcher.next(LockOptionActivity.class);
        assertTrue(SharedPrefs.getBoolean(app, "is_login"));
        assertEquals("1", SharedPrefs.getString(app, "user_id"));
        assertEquals("Bob", SharedPrefs.getString(app, "username"));
        assertEquals("bob@example.com", SharedPrefs.getString(app, "email"));
        // The photo must have been uploaded, since the stored photo address points into the
        // server's files/ path.
        assertTrue(SharedPrefs.getString(app, "photo_email").startsWith(api.baseUrl() + "files/"));
        // the account's password is not the email and name that anyone may know
        assertEquals("0", ApiClient.getClient().login("bob@example.com", "bob@example.comBob").execute().body().getResponseCode());
    }
}

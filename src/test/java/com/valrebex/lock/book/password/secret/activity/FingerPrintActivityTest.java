/*
 * Runs the fingerprint lock end to end, with ShadowBiometricPrompt deciding how each
 * authentication ends. The first test chains three phases that share SharedPrefs state. A
 * cancelled setup stores no "finger_print" key and leaves the lock-option screen open. A
 * successful setup leads to Home. The next launch then asks for the fingerprint first, shows an
 * error without leaving that screen, and lets a retry through. The second test checks that the
 * fingerprint choice is hidden when the BiometricManager shadow reports that the device cannot
 * authenticate.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.widget.TextView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {

    @Test
    public void fingerprintChosenOnceGuardsTheNextLaunchWhereAnErrorStays() {
        Application app = RuntimeEnvironment.getApplication();
        LockOptionActivity option = Launcher.lockOption();
        option.findViewById(R.id.tv_finger).performClick();
        FingerPrintActivity setting = Launcher.next(FingerPrintActivity.class);
        // Cancelling the very first setup prompt must close the setting screen without recording a
        // choice.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        Launcher.idle(1);
        assertTrue(setting.isFinishing());
        // After the result reaches the option screen, the asserts check that the key is still
        // absent and the option screen stays open, so the user can pick again.
        Launcher.result(option, setting);
        assertFalse(SharedPrefs.contain(app, "finger_print"));
        assertFalse(option.isFinishing());

        // This second attempt succeeds, and that success is what makes the later launch demand the
        // fingerprint.
        option.findViewById(R.id.tv_finger).performClick();
        setting = Launcher.next(FingerPrintActivity.class);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Launcher.idle(1);
        Launcher.result(option, setting);
        Launcher.next(HomeActivity.class);

        // Once a fingerprint has been chosen, a fresh launch must reach FingerPrintActivity before
        // Home.
        Launcher.launch();
        FingerPrintActivity finger = Launcher.next(FingerPrintActivity.class);
        // Lockout is shown as text in tv_finger_msg rather than closing the screen. No activity is
        // started, so Home stays out of reach.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        Launcher.idle(1);
        assertEquals("Too many attempts", ((TextView) finger.findViewById(R.id.tv_finger_msg)).getText().toString());
        assertFalse(finger.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Tapping the icon starts a new prompt, and the idle call lets that click's work run
        // before the shadow is told to succeed.
        finger.findViewById(R.id.iv_finger).performClick();
        Launcher.idle(1);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Launcher.idle(1);
        Launcher.next(HomeActivity.class);
    }

    @Test
    public void aDeviceThatCannotAuthenticateIsNotOfferedTheFingerprint() {
        ShadowBiometricManager manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // With authentication reported as impossible, the option screen must remove tv_finger from
        // the layout entirely (GONE), not merely hide it.
        manager.setCanAuthenticate(false);
        assertEquals(View.GONE, Launcher.lockOption().findViewById(R.id.tv_finger).getVisibility());
    }
}

package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.biometrics.BiometricPrompt;
import android.widget.TextView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {

    @Test
    public void fingerprintUnlocksToHomeAndAnErrorStays() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing in the app writes the fingerprint lock; these are the prefs such a returning user has.
        SharedPrefs.save(app, "finger_print", true);
        SharedPrefs.save(app, "lock", "finger");
        Launcher.launch();
        FingerPrintActivity finger = Launcher.next(FingerPrintActivity.class);

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        Launcher.idle(1);
        assertEquals("Too many attempts", ((TextView) finger.findViewById(R.id.tv_finger_msg)).getText().toString());
        assertFalse(finger.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        finger.findViewById(R.id.iv_finger).performClick();
        Launcher.idle(1);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Launcher.idle(1);
        Launcher.next(HomeActivity.class);
    }
}

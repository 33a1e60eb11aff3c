package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.subscription.SubscriptionNewActivity;
import com.valrebex.lock.book.password.secret.utils.Share;

/**
 * The fingerprint lock screen: it asks for the fingerprint through BiometricPrompt and, once it is
 * accepted, goes on as PinActivity does after a correct PIN. The screens that start it set
 * {@link #forWhat} to "unLock" and finish the previous instance kept in {@link #activity};
 * LockOptionActivity sets it to "setLock", to take the fingerprint once as the app's lock.
 */
public class FingerPrintActivity extends AppCompatActivity {

    private static final String TAG = "FingerPrintActivity";

    /**
     * Static so the starting screen can set it before startActivity; any value other than
     * "setLock" means an unlock.
     */
    public static String forWhat = "";
    /**
     * The latest instance, set in onCreate, so starters can finish an old one before opening a new
     * one.
     */
    public static Activity activity;

    private Context context = this;
    private TextView tv_finger_msg;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);
        activity = this;
        // As on the PIN and pattern screens, a plain unlock marks the lock as shown so that a
        // screen-off does not ask for a second one.
        if (!forWhat.equals("setLock"))
            Share.isAlreadyLock = true;

        tv_finger_msg = findViewById(R.id.tv_finger_msg);
        findViewById(R.id.iv_finger).setOnClickListener(v -> biometricPrompt.authenticate(promptInfo));

        biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                onUnlocked();
            }

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // The screen stays; tapping the fingerprint icon asks again. Setting the lock ends
                // instead, with nothing saved.
                if (forWhat.equals("setLock")) {
                    finish();
                    return;
                }
                tv_finger_msg.setText(errString);
            }
        });
        // PromptInfo.build() needs a negative button text when device credentials are not allowed;
        // pressing it arrives as an error in onAuthenticationError.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    /** Saves the lock when setting it; else the same routing as PinActivity after a correct PIN. */
    private void onUnlocked() {
        if (forWhat.equals("setLock")) {
            // The prefs that the launch routing and every screen's re-lock read.
            SharedPrefs.save(context, "finger_print", true);
            SharedPrefs.save(context, "lock", "finger");
            finish();
        } else if (Share.splashentry) {
            Share.splashentry = false;
            Share.isAlreadyLock = false;
            if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                Log.e(TAG, "nextScreen: 2");
                // Cleared before showing, so the offer appears only once.
                SharedPrefs.save(context, "login_one_sub", false);
                Intent intent = new Intent(context, SubscriptionNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                Log.e(TAG, "nextScreen: 3");
                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            // An unlock on return from the background: finishing uncovers the screen that asked
            // for it.
            Share.isAlreadyLock = false;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A lock screen is a gate, as PinActivity outside remove mode: back closes the app.
        finishAffinity();
        System.exit(0);
    }
}

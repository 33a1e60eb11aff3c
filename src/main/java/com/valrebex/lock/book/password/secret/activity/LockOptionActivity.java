package com.valrebex.lock.book.password.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

/**
 * Shown once after the first login or skip: the user sets a PIN, a pattern or, where the device
 * can take one, the fingerprint, or goes on without a lock. Home opens once a lock is stored or
 * none is wanted.
 */
public class LockOptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_option);
        // All three lock screens share request code 1. onActivityResult ignores the code and the
        // result code and decides from the stored prefs alone.
        findViewById(R.id.tv_pin).setOnClickListener(v -> startActivityForResult(new Intent(this, PinActivity.class)
                .putExtra("remove", "").putExtra("from", "").putExtra("change", ""), 1));
        findViewById(R.id.tv_pattern).setOnClickListener(v -> startActivityForResult(new Intent(this, PatternActivity.class)
                .putExtra("remove", "").putExtra("from", "").putExtra("change", ""), 1));
        findViewById(R.id.tv_no_lock).setOnClickListener(v -> openHome());
        // The fingerprint option appears only if weak biometrics can authenticate right now.
        // Otherwise tv_finger keeps the visibility its layout gives it.
        if (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
            findViewById(R.id.tv_finger).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_finger).setOnClickListener(v -> {
                // The mode travels in a static field, so it has to be set before the activity
                // starts.
                FingerPrintActivity.forWhat = "setLock";
                startActivityForResult(new Intent(this, FingerPrintActivity.class), 1);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Home opens only once one of the three lock keys is stored. Backing out of a lock screen
        // without saving leaves this screen up.
        if (SharedPrefs.contain(this, "pin") || SharedPrefs.contain(this, "pattern") || SharedPrefs.contain(this, "finger_print")) {
            openHome();
        }
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}

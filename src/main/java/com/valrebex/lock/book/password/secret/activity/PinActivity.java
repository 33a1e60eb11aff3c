/*
 * Shows a four-digit PIN lock screen fragment and acts on its callbacks to create, check, change
 * or remove the stored PIN. onCreate applies the theme colour and reads the "from", "remove" and
 * "change" extras, then showLockScreenFragment picks create mode or auth mode. A new code is
 * written under "pin", "bacup_pin" and "has_pin", with "lock" set to "pin". When no backup
 * question exists yet, the code waits in pinCode until SecurityActivity returns on request 111.
 * The Forgot button goes through request 112, which either wipes the PIN or restarts this screen
 * in create mode. Static flags in Share carry state between these screens.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.lock.pinlock.PreferencesSettings;
import com.valrebex.lock.book.password.secret.lock.pinlock.fragments.LockScreenFragment;
import com.valrebex.lock.book.password.secret.lock.pinlock.helper.LockScreenConfiguration;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.subscription.SubscriptionNewActivity;
import com.valrebex.lock.book.password.secret.utils.Share;

public class PinActivity extends AppCompatActivity {
    /**
     * Refers to this activity. It serves as the Context for SharedPrefs and Intents, and it is
     * cast to Activity in onResume.
     */
    private Context context = this;
    /**
     * Holds a newly created code only in the branch that must first collect a backup question.
     * onActivityResult saves it once request 111 succeeds.
     */
    String pinCode;
    String fromScreen = null;
    /**
     * Both mode strings are overwritten in onCreate by getStringExtra, which returns null when the
     * extra is absent, so these "" defaults do not last.
     */
    String removeMode = "";
    String changeMode = "";
    private ImageView iv_back,iv_blast,iv_more_app;

    private static final String TAG = "PinActivity";
    private String mLoadedAdType = "";
    /**
     * Passed to Share.loadGiftAd and replaced by the result of Share.performGiftClick after a gift
     * item is tapped.
     */
    Boolean giftAdShown = true;

    /**
     * Runs in create mode. A null changeMode or "change" saves the code at once. Any other value,
     * including "forgotChange" from the forgot flow, goes through the backup-question check.
     */
    private LockScreenFragment.OnPFLockScreenCodeCreateListener mCodeCreateListener = new LockScreenFragment.OnPFLockScreenCodeCreateListener() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onCodeCreated(String encodedCode) {
            if (changeMode != null)
            {
                if (!changeMode.equals("change"))
                {
                    pinCode = encodedCode;
                    // Both backup keys must exist to save now. In the forgot flow without remove,
                    // they were never deleted, so a "forgotChange" restart saves here directly.
                    if (SharedPrefs.contain(context,"backup_question") && SharedPrefs.contain(context,"backup_answer"))
                    {
                        SharedPrefs.save(context, "pin", pinCode);
                        SharedPrefs.save(context, "bacup_pin", pinCode);
                        SharedPrefs.save(context, "has_pin", true);
                        Log.e(TAG, "onCodeCreated: --->>>>>>"+Share.startForgot );
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_success), Toast.LENGTH_SHORT).show();
                        SharedPrefs.save(context, "lock", "pin");
                        finish();
                    }
                    else
                    {
                        // No backup question yet: ask for one before storing the new PIN
                        Intent intent = new Intent(PinActivity.this, SecurityActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("what", "newPIN");
                        // The PIN is not stored yet. onActivityResult saves it together with the
                        // question and answer only if SecurityActivity returns RESULT_OK and
                        // "situation" is "set".
                        startActivityForResult(intent, 111);
                    }
                }
                else
                {
                    // Clearing isRemove makes later back presses on lock screens exit the app
                    // instead of stepping back.
                    Share.isRemove = false;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_success), Toast.LENGTH_SHORT).show();
                    SharedPrefs.save(context, "lock", "pin");
                    SharedPrefs.save(context, "pin", encodedCode);
                    SharedPrefs.save(context, "bacup_pin", encodedCode);
                    SharedPrefs.save(context, "has_pin", true);
                    finish();
                }
            }
            else
            {
                Share.isRemove = false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_success), Toast.LENGTH_SHORT).show();
                SharedPrefs.save(context, "lock", "pin");
                SharedPrefs.save(context, "pin", encodedCode);
                SharedPrefs.save(context, "bacup_pin", encodedCode);
                SharedPrefs.save(context, "has_pin", true);
                finish();
            }
        }
    };

    /**
     * Runs in auth mode. It is attached only when a PIN is stored, so create mode never reaches
     * it.
     */
    private LockScreenFragment.OnPFLockScreenLoginListener mLoginListener = new LockScreenFragment.OnPFLockScreenLoginListener() {

        @Override
        public void onCodeInputSuccessful() {
            // Remove mode wipes the PIN and both backup keys, so the next showLockScreenFragment
            // finds no "pin" and opens in create mode.
            if (removeMode.equals("remove"))
            {
                SharedPrefs.removeKey(context,"pin");
                SharedPrefs.removeKey(context,"bacup_pin");
                SharedPrefs.removeKey(context,"has_pin");
                SharedPrefs.removeKey(context,"backup_question");
                SharedPrefs.removeKey(context,"backup_answer");
                SettingActivity.pin = true;
                // finish() runs before the Toast. The Toast uses the application context, so it
                // still shows after this activity closes.
                finish();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_pin_success), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Log.e(TAG, "onCodeInputSuccessful: data unlock" );
                // splashentry marks an unlock at app start, which must move on to the next screen.
                // Otherwise the PIN guarded a resumed screen, and finish() uncovers it.
                if (Share.splashentry)
                {
                    Share.splashentry = false;
                    Share.isAlreadyLock = false;
                    // "login_one_sub" is single-use. It is reset to false before the subscription
                    // screen opens, so later unlocks go straight to HomeActivity.
                    if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                        Log.e("PinNav", "nextScreen: 2");
                        SharedPrefs.save(context, "login_one_sub", false);
                        Intent intent = new Intent(context, SubscriptionNewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        Log.e("PinNav", "nextScreen: 3");
                        Intent intent  = new Intent(context, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
                else
                {
                    Share.isAlreadyLock = false;
                    finish();
                }
            }
        }

        @Override
        public void onFingerprintSuccessful() {
            showMainFragment();
        }

        @Override
        public void onPinLoginFailed() {

        }

        @Override
        public void onFingerprintLoginFailed() {
        }
    };

    private void showMainFragment() {
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With isRemove set, back acts normally. Otherwise finishAffinity and System.exit close
        // the whole task, so back never reveals the screen under the lock.
        if (Share.isRemove) {
            Log.e(TAG, "onBackPressed: true");
            Share.isRemove = false;
            super.onBackPressed();
        }
        else {
            Log.e(TAG, "onBackPressed: false");
            finishAffinity();
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        // The colour list is empty in a new process, e.g. when the system restores this screen.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }

        // "theme_number" indexes Share.colors, and the same colour tints the status bar and the
        // toolbar.
        int color = Share.colors.get(SharedPrefs.getInt(context,"theme_number"));
        // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        findViewById(R.id.mToolbar).setBackgroundColor(color);
        iv_back = findViewById(R.id.iv_back);
        // The back arrow is visible only while isRemove is set, matching the case where
        // onBackPressed steps back instead of exiting.
        iv_back.setVisibility(Share.isRemove ? View.VISIBLE : View.GONE);
        iv_back.setOnClickListener(v -> onBackPressed());
        fromScreen = getIntent().getStringExtra("from");
        removeMode = getIntent().getStringExtra("remove");
        getIntent().getStringExtra("what");
        this.changeMode = getIntent().getStringExtra("change");
        showLockScreenFragment();
    }


    private void showLockScreenFragment() {
        LockScreenConfiguration.Builder builder = new LockScreenConfiguration.Builder(this)
                .setCodeLength(4)
                .setLeftButton("Forgot?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(PinActivity.this, SecurityActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("what", "forgot"), 112);
                    }
                })
                .setUseFingerprint(true);

         // The presence of the "pin" key alone decides auth mode (1) or create mode (0), both for
         // the fragment's mode string and for the builder's numeric mode.
         boolean hasPin = SharedPrefs.contain(getApplicationContext(), "pin");

        String mode = hasPin ? "auth" : "create";
        // forgotChange forces create mode even though an old "pin" is still stored. This flag is
        // not reset in this class.
        if (Share.forgotChange)
        {
            mode = "create";
        }
        LockScreenFragment fragment = new LockScreenFragment();
        fragment.initActivity(PinActivity.this);
        fragment.setMode(mode);
        Bundle bundle = new Bundle();
        bundle.putString("from",fromScreen);
        bundle.putString("remove",removeMode);
        fragment.setArguments(bundle);
        builder.setMode(hasPin ? 1 : 0);
        if (Share.forgotChange)
        {
            builder.setMode(0);
        }
        if (hasPin) {
            // In auth mode the fragment checks input against the code from
            // PreferencesSettings.getCode, not against the SharedPrefs "pin" value.
            fragment.setEncodedPinCode(PreferencesSettings.getCode(PinActivity.this));
            fragment.setLoginListener(mLoginListener);
        }
        fragment.setConfiguration(builder.build());
        fragment.setCodeCreateListener(mCodeCreateListener);

        // replace() swaps out any fragment already in container_view, so only one lock fragment is
        // shown.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_view, fragment)
                .commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 111 finishes a first-time PIN setup. It stores the returned question and answer
        // along with the pending pinCode.
        if (requestCode == 111 && resultCode==RESULT_OK) {
            if (data.getStringExtra("situation").equals("set")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_success), Toast.LENGTH_SHORT).show();
                SharedPrefs.save(context, "lock", "pin");
                String question = data.getStringExtra("question");
                String answer = data.getStringExtra("answer");
                SharedPrefs.save(context, "backup_question", question);
                SharedPrefs.save(context, "backup_answer", answer);
                SharedPrefs.save(context, "pin", pinCode);
                SharedPrefs.save(context, "bacup_pin", pinCode);
                SharedPrefs.save(context, "has_pin", true);
                Share.isRemove = false;
                finish();
            }
        }

        // Request 112 comes back from the Forgot button. It does anything only when the result is
        // RESULT_OK and "situation" is "set".
        if (requestCode == 112) {
            if (resultCode==RESULT_OK) {
                if (data.getStringExtra("situation").equals("set")) {
                    Log.e(TAG, "onActivityResult: set dataaaa" );
                    if (removeMode.equals("remove"))
                    {
                        Log.e(TAG, "onActivityResult: set dataaaa if" );
                        SharedPrefs.removeKey(context,"pin");
                        SharedPrefs.removeKey(context,"bacup_pin");
                        SharedPrefs.removeKey(context,"has_pin");
                        SharedPrefs.removeKey(context,"backup_question");
                        SharedPrefs.removeKey(context,"backup_answer");
                        finish();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_pin_success), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Log.e(TAG, "onActivityResult: set dataaaa else" );
                        // This instance closes, and a new one starts with change="forgotChange"
                        // and Share.forgotChange=true. The new one opens in create mode, and its
                        // code is saved through onCodeCreated.
                        finish();
                        // Restart this screen in create mode so a new PIN can be set
                        Intent intent = new Intent(this, PinActivity.class);
                        intent.putExtra("change", "forgotChange");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Share.forgotChange = true;
                        startActivity(intent);
                    }
                }
            }
            Log.e(TAG, "onActivityResult: ==>> "+Share.isRemove );
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the gift ad is reloaded each time the screen comes back. The ad
        // type it returns is kept in mLoadedAdType.
        mLoadedAdType = Share.loadGiftAd(PinActivity.this, giftAdShown, iv_more_app, iv_blast, new Share.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String itemName) {
                giftAdShown = Share.performGiftClick((Activity) context, itemName);
            }
        });
    }
}

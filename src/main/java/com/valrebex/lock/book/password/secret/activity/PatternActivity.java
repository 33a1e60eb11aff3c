/*
 * Shows a pattern-lock screen that creates, confirms, verifies, changes or removes the pattern
 * kept in SharedPrefs under "pattern", along with its backup copy and a backup security question.
 * onCreate picks the mode from the saved state and the intent extras, and then each finished
 * drawing goes to the listener's onComplete. That method works through a small state machine held
 * in fromExtra, removeExtra, second, firstPattern, patternConfirmed and the static flags in Share,
 * and sends the result to onPatterSuccess or onPatternRegister. SecurityActivity is started for
 * results 111 (collect a backup question before saving) and 112 (forgot or reset), and
 * onActivityResult finishes those flows.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.lock.patternlock.PatternLockView;
import com.valrebex.lock.book.password.secret.lock.patternlock.listener.PatternLockViewListener;
import com.valrebex.lock.book.password.secret.lock.patternlock.utils.PatternLockUtils;
import com.valrebex.lock.book.password.secret.lock.patternlock.utils.ResourceUtils;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.subscription.SubscriptionNewActivity;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class PatternActivity extends AppCompatActivity {

    /**
     * Log tag used by the back handling and by the "new" branch of onComplete.
     */
    private static final String TAG = "MainActivity";
    private TextView mLeftButton;
    private TextView title_text_view;
    private PatternLockView mPatternLockView;
    private Context context = this;
    /**
     * Intent extras read in onCreate. fromExtra is set to "" once its step is done, so later
     * drawings fall through to the next branches.
     */
    String fromExtra = "", removeExtra = "", changeExtra = "";
    private ImageView mIvBack,iv_more_app;
    /**
     * mCode holds the latest drawing. second is "" until a first drawing of a new pattern has been
     * taken; any other value ("a" or "12") sends the next drawing to verification or confirmation.
     * finalCode keeps the confirmed pattern while SecurityActivity collects the backup question.
     */
    private String mCode = "", second = "", finalCode ;
    /**
     * Static, so every instance shares it. onCreate sets it to MODE_AUTH when a pattern is saved
     * and to MODE_CREATE when none is saved or a forgot-reset is running.
     */
    public static String mode;
    /**
     * firstPattern is the drawing the confirmation must match. patternConfirmed becomes "Yes" once
     * the old pattern has been verified, so the next drawings are treated as setting a new one and
     * are not checked against the old one.
     */
    String firstPattern, patternConfirmed = "";
    private AdView mAdView;
    private ImageView iv_blast;
    private ConstraintLayout cl_main;
    private String mLoadedAdType = "";
    Boolean giftClickable = true;

    /**
     * Only onComplete does any work. The other callbacks log or do nothing.
     */
    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // The drawn dots become a string, and that string is what gets stored and compared.
            String code = PatternLockUtils.patternToString(mPatternLockView, pattern);
            // Drawings whose string is shorter than 4 are cleared and rejected with a toast, and
            // none of the state fields change.
            if (code.length() >= 4) {
                // The 200 ms delay lets the finished path show briefly before it is cleared or the
                // screen moves on. The branches below are tried in order, and the first match
                // wins.
                new Handler().postDelayed(() -> {
                    // Forgot-reset flow: this first drawing is stored and the title asks for a
                    // confirmation. Clearing forgotChange and fromExtra, with mode already
                    // MODE_CREATE, sends the next drawing to the final else.
                    if (Share.forgotChange) {
                        mCode = code;
                        mPatternLockView.clearPattern();
                        title_text_view.setText(R.string.re_draw_pattern_confirm);
                        mLeftButton.setVisibility(View.GONE);
                        second = "12";
                        Share.forgotChange = false;
                        firstPattern = code;
                        fromExtra = "";
                    } else if (removeExtra.equals("remove")) {
                        mCode = code;
                        if (SharedPrefs.getString(context, "pattern").equalsIgnoreCase(mCode)) {
                            onPatterSuccess(code);
                        } else {
                            errorAction();
                            mPatternLockView.clearPattern();
                        }
                    } else if (!fromExtra.equals("")) {
                        mCode = code;
                        if (SharedPrefs.getString(context, "pattern").equalsIgnoreCase(mCode)) {
                            fromExtra = "";
                            patternConfirmed = "Yes";
                            mPatternLockView.clearPattern();
                            title_text_view.setText(R.string.draw_pattern_unlock);
                            mLeftButton.setVisibility(View.GONE);
                        } else if (fromExtra.equals("new")) {
                            Log.e(TAG, "run: 7777777");
                            mPatternLockView.clearPattern();
                            title_text_view.setText(R.string.re_draw_pattern_confirm);
                            mLeftButton.setVisibility(View.GONE);
                            firstPattern = code;
                            patternConfirmed = "Yes";
                            second = "a";
                            fromExtra = "";
                        } else {
                            errorAction();
                            mPatternLockView.clearPattern();
                        }
                    } else if (second.equals("")) {
                        mCode = code;
                        second = "a";
                        mPatternLockView.clearPattern();
                        title_text_view.setText(R.string.re_draw_pattern_confirm);
                        mLeftButton.setVisibility(View.GONE);
                        firstPattern = code;
                    } else if (!mode.equalsIgnoreCase("MODE_CREATE") && !patternConfirmed.equals("Yes")) {
                        mCode = code;
                        if (SharedPrefs.getString(context, "pattern").equalsIgnoreCase(mCode)) {
                            onPatterSuccess(code);
                        } else {
                            errorAction();
                            mPatternLockView.clearPattern();
                        }
                    } else {
                        // Confirmation step: a match registers the pattern. A mismatch keeps
                        // firstPattern, so the user can try the confirmation again.
                        mCode = code;
                        if (mCode.equals(firstPattern)) {
                            mPatternLockView.clearPattern();
                            onPatternRegister(code);
                        } else {
                            errorAction();
                            mPatternLockView.clearPattern();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.draw_correct_pattern), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 200L);
            } else {
                // Too-short drawing: the view is cleared and a toast asks for more dots.
                mPatternLockView.clearPattern();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_dots), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCleared() {
        }
    };

    /**
     * Failure feedback: a 400 ms vibration when the vibrator service exists, and the shake
     * animation on the lock view. No state changes here.
     */
    private void errorAction() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(400);
        }
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.error_shake);
        mPatternLockView.startAnimation(shake);

    }


    /**
     * Runs after a drawing matches the stored pattern, in the removal flow or the unlock flow.
     */
    private void onPatterSuccess(String code) {
        // Removal deletes the pattern, its backup copy, the has_pattern flag and the backup
        // question and answer. SettingActivity.pin is then set to true.
        if (removeExtra.equals("remove")) {
            SharedPrefs.removeKey(context, "pattern");
            SharedPrefs.removeKey(context, "bacup_pattern");
            SharedPrefs.removeKey(context, "has_pattern");
            SharedPrefs.removeKey(context, "backup_question");
            SharedPrefs.removeKey(context, "backup_answer");
            SettingActivity.pin = true;
            finish();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_pattern_success), Toast.LENGTH_SHORT).show();
        } else {
            // When the lock came from the app's entry point, splashentry is cleared and the user
            // is sent on. The one-time "login_one_sub" flag is reset here, so the subscription
            // screen shows only once. Otherwise the home screen opens.
            if(Share.splashentry){
                Share.splashentry = false;
                Share.isAlreadyLock = false;
                if (SharedPrefs.getBoolean(context, "login_one_sub",false))
                {
                    Log.e("PatternFlow", "nextScreen: 2" );
                    SharedPrefs.save(context,"login_one_sub",false);
                    Intent intent = new Intent(context, SubscriptionNewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }else {
                    Log.e("PatternFlow", "nextScreen: 3" );
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }

            }else {
                Share.isAlreadyLock = false;
                finish();
            }
        }
    }

    /**
     * Saves a confirmed new pattern. Both a missing "change" extra and "change" equal to "change"
     * save right away. Any other value, such as "forgotChange" from the reset flow, needs a backup
     * question and answer to exist first.
     */
    private void onPatternRegister(String code) {
        if (changeExtra != null) {
            if (changeExtra.equals("change")) {
                Share.isRemove=false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pattern_update), Toast.LENGTH_SHORT).show();
                SharedPrefs.save(context, "lock", "pattern");
                SharedPrefs.save(context, "pattern", code);
                SharedPrefs.save(context, "bacup_pattern", code);
                SharedPrefs.save(context, "has_pattern", true);
                finish();
            } else {
                finalCode=code;
                // With both backup keys present the pattern is saved at once. Otherwise
                // SecurityActivity runs first, and onActivityResult saves finalCode once a
                // question is set.
                if(SharedPrefs.contain(context, "backup_question") && SharedPrefs.contain(context, "backup_answer")){
                    SharedPrefs.save(context, "pattern", code);
                    SharedPrefs.save(context, "bacup_pattern", code);
                    SharedPrefs.save(context, "has_pattern", true);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pattern_success), Toast.LENGTH_SHORT).show();
                    SharedPrefs.save(context, "lock", "pattern");
                    finish();
                }else {
                    // No backup question yet: ask for one before saving the pattern
                    startActivityForResult(new Intent(this, SecurityActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("what","newPIN"), 111);
                }
            }
        } else {
            Share.isRemove=false;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pattern_update), Toast.LENGTH_SHORT).show();
            SharedPrefs.save(context, "lock", "pattern");
            SharedPrefs.save(context, "pattern", code);
            SharedPrefs.save(context, "bacup_pattern", code);
            SharedPrefs.save(context, "has_pattern", true);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the backup-question step started by onPatternRegister.
        if (requestCode == 111) {
            // Only an OK result with situation "set" saves anything: the question, the answer,
            // finalCode as pattern and backup, and the lock type. Any other result keeps this
            // screen open with nothing saved.
            if (resultCode == RESULT_OK) {
                String situation = data.getStringExtra("situation");
                if (situation.equals("set")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pattern_success), Toast.LENGTH_SHORT).show();
                    SharedPrefs.save(context, "lock", "pattern");
                    String question = data.getStringExtra("question");
                    String answer = data.getStringExtra("answer");
                    SharedPrefs.save(context, "backup_question", question);
                    SharedPrefs.save(context, "backup_answer", answer);  SharedPrefs.save(context, "pattern", finalCode);
                    SharedPrefs.save(context, "bacup_pattern", finalCode);
                    SharedPrefs.save(context, "has_pattern", true);
                    Share.isPause = false;
                    Share.isRemove = false;
                    finish();
                }
            }
            // A cancel resets only Share.isPause. The confirmed pattern is not saved, and the
            // activity stays open.
            if (resultCode == RESULT_CANCELED) {
                Share.isPause = false;
            }
        }
        // Result of the "forgot" flow started from the left button.
        if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                String situation = data.getStringExtra("situation");
                if (situation.equals("set")) {
                    // In removal mode a passed recovery deletes the same keys as onPatterSuccess
                    // does, without any drawing.
                    if (removeExtra.equals("remove")) {
                        SharedPrefs.removeKey(context, "pattern");
                        SharedPrefs.removeKey(context, "bacup_pattern");
                        SharedPrefs.removeKey(context, "has_pattern");
                        SharedPrefs.removeKey(context, "backup_question");
                        SharedPrefs.removeKey(context, "backup_answer");
                        Share.isPause = false;
                        finish();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_pattern_success), Toast.LENGTH_SHORT).show();
                    } else {
                        // Otherwise this screen closes and a fresh one opens. Share.forgotChange
                        // is set, so that instance starts in MODE_CREATE, and "forgotChange" sends
                        // its final save through the backup-question check in onPatternRegister.
                        finish();
                        Intent i=new Intent(PatternActivity.this,PatternActivity.class);
                        i.putExtra("change","forgotChange");
                        i.putExtra("remove","");
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Share.forgotChange = true;
                        startActivity(i);
                        Share.isPause = false;
                    }
                }
            }
            if (resultCode == RESULT_CANCELED) {
                Share.isPause = false;
            }
        }
    }


    /**
     * Click target for the layout, which passes to the same back handling.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A normal back works only when Share.isRemove is set, and the flag is cleared once used.
        // Any other back ends the whole task and the process, so the user leaves the app and does
        // not return to the activity beneath.
        if (Share.isRemove) {
            Log.e(TAG, "onBackPressed: true" );
            Share.isRemove=false;
            super.onBackPressed();
        }else {
            Log.e(TAG, "onBackPressed: false" );
            finishAffinity();
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before the layout is inflated, so its strings load in that
        // locale.
        Share.changeLocale(SharedPrefs.getString(context, "language"), context);
        setContentView(R.layout.activity_pattern);
        // The shared colour list is filled only when empty. The saved "theme_number" is an index
        // into it, for the toolbar and the status bar.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int albumColor = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        // Status bar colouring needs API 21 or later, and older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(albumColor);
        }
        findViewById(R.id.mToolbar).setBackgroundColor(albumColor);
        mLeftButton = (TextView) findViewById(R.id.mLeftButton);
        title_text_view = (TextView) findViewById(R.id.title_text_view);

        cl_main = (ConstraintLayout) findViewById(R.id.cl_main);
        mAdView = (AdView) findViewById(R.id.adView);
        Share.loadAdsBanner((Activity) context, mAdView);

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        // The back arrow shows only when Share.isRemove is set, which matches the only case in
        // which onBackPressed allows a normal back.
        mIvBack.setVisibility(Share.isRemove ? View.VISIBLE : View.GONE);
        mIvBack.setOnClickListener(iv -> onBackPressed());

        fromExtra = getIntent().getStringExtra("from");
        removeExtra = getIntent().getStringExtra("remove");
        getIntent().getStringExtra("what");
        changeExtra = getIntent().getStringExtra("change");
        // The mode depends only on whether a pattern key exists. A running forgot-reset forces
        // creation even when one is stored.
        mode = SharedPrefs.contain(context, "pattern") ? "MODE_AUTH" : "MODE_CREATE";

        if (Share.forgotChange) {
            mode = "MODE_CREATE";
        }

        // In MODE_AUTH the title asks for the current pattern, and the forgot button is shown.
        if (mode.equalsIgnoreCase("MODE_AUTH")) {
            if (removeExtra.equals("remove")) {
                title_text_view.setText(R.string.pattern_to_remove_lock);
                mLeftButton.setVisibility(View.VISIBLE);
            } else {
                if (!fromExtra.equals("")) {
                    title_text_view.setText(R.string.please_enter_pattern);
                    mLeftButton.setVisibility(View.VISIBLE);
                } else {
                    // A plain unlock, with no "from" or "remove" extra, sets second to "a".
                    // Drawings then skip the first-drawing branch and are checked against the
                    // stored pattern.
                    Share.isAlreadyLock = true;
                    second = "a";
                    title_text_view.setText(R.string.please_enter_pattern);
                    mLeftButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In MODE_CREATE the title asks for a new pattern, and the forgot button stays hidden
            // because there is nothing to recover.
            title_text_view.setText(R.string.draw_pattern_unlock);
            mLeftButton.setVisibility(View.GONE);
        }

        mPatternLockView = (PatternLockView) findViewById(R.id.patter_lock_view);
        // A 3x3 grid. Sizes come from dimension resources, and white marks a correct path.
        mPatternLockView.setDotCount(3);
        mPatternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_size));
        mPatternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_selected_size));
        mPatternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_path_width));
        mPatternLockView.setAspectRatioEnabled(true);
        mPatternLockView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS);
        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        mPatternLockView.setDotAnimationDuration(150);
        mPatternLockView.setPathEndAnimationDuration(100);
        mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
        mPatternLockView.setInStealthMode(false);
        mPatternLockView.setTactileFeedbackEnabled(true);
        mPatternLockView.setInputEnabled(true);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);

        // The left button opens SecurityActivity in "forgot" mode. Its result arrives as request
        // 112.
        mLeftButton.setText(R.string.forgot);
        mLeftButton.setOnClickListener(v -> startActivityForResult(new Intent(PatternActivity.this, SecurityActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("what","forgot"), 112));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gift ad reloads on each resume. A click updates giftClickable through
        // Share.performGiftClick, and that value is passed to the next load.
        mLoadedAdType = Share.loadGiftAd((Activity) context, giftClickable, iv_more_app, iv_blast, new Share.OnItemClickListener() {
            @Override
            public void onItemClick(View view,String type) {
                giftClickable = Share.performGiftClick((Activity) context,type);
            }
        });
    }

}

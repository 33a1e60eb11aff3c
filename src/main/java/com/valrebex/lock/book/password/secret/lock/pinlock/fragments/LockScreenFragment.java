/*
 * Runs a numeric PIN keypad that either sets a new PIN by asking for it twice or checks an entered
 * PIN against the value SharedPrefs holds under "pin". Digit and delete clicks edit the CodeView.
 * When the CodeView reports a full code, a runnable posted 200 ms later picks a branch from the
 * fields from, removeMode, mode, second and confirmed and from flags in Share, then clears the
 * view, changes the title and calls the login or create listener. The host sets the mode,
 * listeners and configuration, and must supply an arguments bundle, which onCreateView reads
 * without a null check.
 */
package com.valrebex.lock.book.password.secret.lock.pinlock.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.lock.pinlock.helper.LockScreenConfiguration;
import com.valrebex.lock.book.password.secret.lock.pinlock.security.FingerprintPinCodeHelper;
import com.valrebex.lock.book.password.secret.lock.pinlock.view.CodeView;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.gms.ads.AdView;

public class LockScreenFragment extends Fragment {

    private static final String FINGERPRINT_DIALOG_FRAGMENT_TAG = "FingerprintDialogFragment";
    private static final String TAG = LockScreenFragment.class.getName();
    private Activity activity;
    /**
     * Taken from the "from" argument. Any non-empty value makes the first completed code be
     * checked against the stored PIN before a new one is chosen; it is set to "" once that step
     * passes.
     */
    String from;
    /**
     * Taken from the "remove" argument; the value "remove" sends every completed code to a plain
     * check against the stored PIN.
     */
    String removeMode;
    /**
     * Either "auth" or "create". If setMode was not called before onCreateView, it becomes "auth"
     * when a "pin" entry exists and "create" otherwise.
     */
    String mode;
    AdView adView;



    /**
     * First of the two entries when a new PIN is chosen; the repeat entry must equal it exactly.
     */
    String firstCode;
    private LockScreenConfiguration mConfiguration;
    private OnPFLockScreenCodeCreateListener mCodeCreateListener;
    private OnPFLockScreenLoginListener mLoginListener;
    private CodeView mCodeView;
    private TextView mLeftButton;
    private View mDeleteButton;
    private View mRootView;
    private TextView title_text_view;


    /**
     * Stays true unless the configuration turns it off, and then the delete button is shown from
     * the start.
     */
    private boolean mUseFingerPrint = true;
    private boolean mFingerprintHardwareDetected = false;
    private boolean mIsCreateMode = false;
    private String mCode = "";
    /**
     * Empty means no first entry of a new PIN has been taken yet. Any other value ("a" or "12")
     * routes the next code to the compare or login branches instead.
     */
    private String second = "";
    private String mEncodedPinCode = "";

    /**
     * "Yes" once the old PIN has been verified, or a "new" flow has taken its first entry, so that
     * later codes are compared with firstCode even in auth mode.
     */
    String confirmed = "";

    /**
     * Accepts only keys whose text is a single character, gives a 100 ms vibration and appends
     * that character to the CodeView; the returned length drives the delete button.
     */
    private View.OnClickListener mOnKeyClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {

                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);


                String number = ((TextView) v).getText().toString();
                // Skips key views whose label is not exactly one character.
                if (number.length() != 1) {
                    return;
                }
                int codeLength = mCodeView.input(number);
                configureRightButton(codeLength);
            }
        }

    };


    /**
     * Removes the last character with a 50 ms vibration, then refreshes the delete button from the
     * new length.
     */
    private View.OnClickListener mOnDeleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
            int codeLength = mCodeView.delete();
            configureRightButton(codeLength);
        }
    };


    private CodeView.OnPFCodeListener mCodeListener = new CodeView.OnPFCodeListener() {
        @Override
        public void onCodeCompleted(String code) {

            // The 200 ms delay leaves the last digit visible briefly before the branch below
            // clears or checks it.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            // After a forgotten-PIN reset, the code is taken as the first entry of
                            // a new PIN. The flag is cleared so it applies to one code only, and
                            // second becomes non-empty so the next code skips this first-entry
                            // step.
                            if (Share.forgotChange) {
                                mCode = code;
                                // Clears the CodeView by calling delete once per character of the
                                // code just entered; the same loop recurs in each branch below.
                                for (int i = mCode.length(); i > 0; i--) {
                                    mCodeView.delete();
                                }
                                title_text_view.setText(R.string.re_enter_pin);

                                mLeftButton.setVisibility(View.GONE);
                                second = "12";
                                Share.forgotChange = false;
                                firstCode = code;

                            } else {


                                if (removeMode.equals("remove")) {
                                    mCode = code;

                                    String pin = SharedPrefs.getString(getContext(), "pin");

                                    // The stored PIN is read from SharedPrefs on each attempt. On
                                    // a match the listener decides what happens next; on a
                                    // mismatch the view is cleared and shaken.
                                    if (pin.equalsIgnoreCase(mCode)) {
                                        mLoginListener.onCodeInputSuccessful();
                                    } else {

                                        for (int i = mCode.length(); i > 0; i--) {
                                            mCodeView.delete();
                                        }
                                        mLoginListener.onPinLoginFailed();
                                        errorAction();
                                    }

                                } else if (!from.equals("")) {
                                    mCode = null;
                                    mCode = code;

                                    String pin = SharedPrefs.getString(getContext(), "pin");

                                    if (pin.equalsIgnoreCase(mCode)) {
                                        from = "";
                                        confirmed = "Yes";
                                        for (int i = mCode.length(); i > 0; i--) {
                                            mCodeView.delete();
                                        }
                                        title_text_view.setText(R.string.new_pin);
                                        mLeftButton.setVisibility(View.GONE);

                                    } else {


                                        // With from set to "new", a code that does not match the
                                        // stored PIN becomes the first entry of a new PIN. Setting
                                        // second and confirmed here sends the repeat straight to
                                        // the compare branch.
                                        if (from.equals("new")) {
                                            for (int i = mCode.length(); i > 0; i--) {
                                                mCodeView.delete();
                                            }
                                            title_text_view.setText(R.string.re_enter_pin);
                                            mLeftButton.setVisibility(View.GONE);
                                            firstCode = code;
                                            confirmed = "Yes";
                                            second = "a";
                                            from = "";
                                        } else {
                                            for (int i = mCode.length(); i > 0; i--) {
                                                mCodeView.delete();
                                            }
                                            mLoginListener.onPinLoginFailed();
                                            errorAction();
                                        }
                                    }

                                }
                                else if (second.equals("")) {

                                    mCode = code;
                                    second = "a";
                                    for (int i = mCode.length(); i > 0; i--) {
                                        mCodeView.delete();
                                    }
                                    title_text_view.setText(R.string.re_enter_pin);

                                    mLeftButton.setVisibility(View.GONE);
                                    firstCode = code;
                                } else if (mode.equalsIgnoreCase("create") || confirmed.equals("Yes")) {

                                    mCode = code;

                                    // On a mismatch firstCode is kept, so the user can retry the
                                    // repeat entry without typing the first entry again.
                                    if (mCode.equals(firstCode)) {

                                        // Without a create listener a matching code leaves the
                                        // view filled, because the clearing loop is inside this
                                        // check.
                                        if (mCodeCreateListener != null) {
                                            mCodeCreateListener.onCodeCreated(mCode);
                                            for (int i = mCode.length(); i > 0; i--) {
                                                mCodeView.delete();
                                            }

                                        }
                                    } else {

                                        for (int i = mCode.length(); i > 0; i--) {
                                            mCodeView.delete();
                                        }
                                        Toast.makeText(getContext().getApplicationContext(), getContext().getResources().getString(R.string.enter_correct_pin), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    // Plain unlock check. Auth mode sets second to "a" in
                                    // onCreateView, so the first code lands here rather than in
                                    // the first-entry branch.
                                    mCode = code;
                                    String pin = SharedPrefs.getString(getContext(), "pin");

                                    boolean isSuccessful = pin.equalsIgnoreCase(mCode);


                                    if (mLoginListener != null) {
                                        if (isSuccessful) {

                                            mLoginListener.onCodeInputSuccessful();


                                        } else {


                                            for (int i = mCode.length(); i > 0; i--) {
                                                mCodeView.delete();
                                            }
                                            mLoginListener.onPinLoginFailed();
                                            errorAction();
                                        }
                                    }

                                }

                            }
                        }

                    }, 200);


        }

        @Override
        public void onCodeNotCompleted(String code) {
            if (mIsCreateMode) {

            }
        }
    };

    /**
     * Returns early until the view exists, so a configuration set before onCreateView is applied
     * only when onCreateView calls this again. Both callers pass the same object that
     * mConfiguration holds, which the code length is read from.
     */
    private void applyConfiguration(LockScreenConfiguration configuration) {
        if (mRootView == null || configuration == null) {
            return;
        }


        // Only whether the configured left-button text is empty is checked; when shown, the label
        // is always the forgot string and the click action comes from the configuration.
        if (TextUtils.isEmpty(configuration.getLeftButton())) {
            mLeftButton.setVisibility(View.GONE);
        } else {


            mLeftButton.setText(R.string.forgot);
            mLeftButton.setOnClickListener(configuration.getOnLeftButtonClickListener());


        }



        mUseFingerPrint = configuration.isUseFingerprint();

        if (!mUseFingerPrint) {
            mDeleteButton.setVisibility(View.VISIBLE);
        }
        // Create mode hides the forgot button, overriding the visibility set above.
        mIsCreateMode = mode.equals("create");

        if (mIsCreateMode) {

            mLeftButton.setVisibility(View.GONE);
        }
        mCodeView.setCodeLength(mConfiguration.getCodeLength());

    }

    public void initActivity(Activity activity) {
        this.activity = activity;

    }


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing keys default to "", which the branch checks treat as "not set".
        from = getArguments().getString("from", "");
        removeMode = getArguments().getString("remove", "");

        Log.e(TAG, "onCreateView: ---->>>>>>>from-->>>>>>> " + from);
        View view = inflater.inflate(R.layout.fragment_lock_screen, container, false);

        mDeleteButton = view.findViewById(R.id.button_delete);

        adView = view.findViewById(R.id.adView);

        // Casts the context to Activity, so the host must be an Activity.
        Share.loadAdsBanner((Activity) getContext(), adView);

        mLeftButton = (TextView) view.findViewById(R.id.button_left);

        mLeftButton.setText(R.string.forgot);
        title_text_view = (TextView) view.findViewById(R.id.title_text_view);
        // A mode given through setMode wins; otherwise a stored "pin" entry decides between
        // checking and creating.
        if (mode == null) {
            if (SharedPrefs.contain(getActivity(), "pin")) {
                mode = "auth";
            } else {
                mode = "create";
            }



        }
        if (mode.equalsIgnoreCase("auth")) {
            // If setting up the auth title throws, the user sees an error toast and the host
            // activity is closed.
            try {
                if (removeMode.equals("remove")) {
                    title_text_view.setText(R.string.pin_to_remove_lock);
                    mLeftButton.setVisibility(View.VISIBLE);
                } else if (!from.equals("")) {
                    title_text_view.setText(R.string.re_enter_pin);
                    mLeftButton.setVisibility(View.VISIBLE);
                } else {

                    // Normal unlock: second is set so that the first completed code goes to the
                    // login check rather than the first-entry branch.
                    Share.isAlreadyLock = true;
                    second = "a";
                    title_text_view.setText(R.string.please_enter_pin);
                    mLeftButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Toast.makeText(getContext().getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                getActivity().finish();

            }


        } else {


            title_text_view.setText(R.string.new_pin);
            mLeftButton.setVisibility(View.GONE);
        }

        // comesFor is a one-shot static flag. It is reset here so that only one fragment creation
        // shows the enter-PIN title for a PIN change.
        if (comesFor.equals("changePin")){
            comesFor = "";
            title_text_view.setText(R.string.please_enter_pin);
        }

        mDeleteButton.setOnClickListener(mOnDeleteButtonClickListener);
        mCodeView = (CodeView) view.findViewById(R.id.code_view);


        initKeyViews(view);

        mCodeView.setListener(mCodeListener);
        mRootView = view;

        // Applies any configuration that was set before the view existed.
        applyConfiguration(mConfiguration);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // When the shared securityBack flag is set, clears it and deletes as many characters as
        // the last completed code had; mCode starts as "", so nothing is removed before any code
        // is complete.
        if (Share.securityBack) {
            Share.securityBack = false;



            for (int i = mCode.length(); i > 0; i--) {
                mCodeView.delete();
            }

        }

    }



    /**
     * Stores the configuration and applies it at once if the view already exists.
     */
    public void setConfiguration(LockScreenConfiguration configuration) {
        mConfiguration = configuration;
        applyConfiguration(configuration);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setEncodedPinCode(String encodedPinCode) {
        mEncodedPinCode = encodedPinCode;
    }

    public void setLoginListener(OnPFLockScreenLoginListener loginListener) {
        mLoginListener = loginListener;
    }

    public void setCodeCreateListener(OnPFLockScreenCodeCreateListener codeCreateListener) {
        mCodeCreateListener = codeCreateListener;
    }

    private void initKeyViews(View view) {
        view.findViewById(R.id.button_0).setOnClickListener(mOnKeyClickListener);
        view.findViewById(R.id.button_1).setOnClickListener(mOnKeyClickListener);
        view.findViewById(R.id.button_2).setOnClickListener(mOnKeyClickListener);
        view.findViewById(R.id.button_3).setOnClickListener(mOnKeyClickListener);
        view.findViewById(R.id.button_4).setOnClickListener(mOnKeyClickListener);
        view.findViewById(R.id.button_5).setOnClickListener(mOnKeyClickListener);
        view.findViewById(R.id.button_6).setOnClickListener(mOnKeyClickListener);
        view.findViewById(R.id.button_7).setOnClickListener(mOnKeyClickListener);
        view.findViewById(R.id.button_8).setOnClickListener(mOnKeyClickListener);
        view.findViewById(R.id.button_9).setOnClickListener(mOnKeyClickListener);
    }

    /**
     * Shows and enables delete while any digit is entered. At zero length it is only disabled, so
     * it stays visible once shown.
     */
    private void configureRightButton(int codeLength) {
        if (codeLength > 0) {
            mDeleteButton.setVisibility(View.VISIBLE);
            mDeleteButton.setEnabled(true);
        } else {
            mDeleteButton.setEnabled(false);
        }
    }

    /**
     * Asks the FingerprintPinCodeHelper singleton to delete its entry. A SecurityException is
     * logged and not rethrown.
     */
    private void deleteEncodeKey() {
        try {
            FingerprintPinCodeHelper.getInstance().delete();
        } catch (com.valrebex.lock.book.password.secret.lock.pinlock.security.SecurityException e) {
            e.printStackTrace();
            Log.d(TAG, "Can not delete the alias");
        }
    }


    /**
     * Failure feedback: a 400 ms vibration, longer than the key taps, plus the error_shake
     * animation on the code view.
     */
    private void errorAction() {

        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(400);
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.error_shake);

        mCodeView.startAnimation(anim);
    }


    /**
     * Within this fragment only onCodeInputSuccessful and onPinLoginFailed are called; the
     * fingerprint callbacks are never triggered here.
     */
    public interface OnPFLockScreenLoginListener {
        void onCodeInputSuccessful();

        void onFingerprintSuccessful();

        void onPinLoginFailed();

        void onFingerprintLoginFailed();
    }

    public interface OnPFLockScreenCodeCreateListener {

        /**
         * Receives the code exactly as the user typed it twice; the fragment does not encode it
         * first.
         */
        void onCodeCreated(String encodedCode);
    }

    /**
     * Set from outside to "changePin" so that the next onCreateView shows the enter-PIN title; it
     * is cleared there.
     */
    public static String comesFor = "";


}

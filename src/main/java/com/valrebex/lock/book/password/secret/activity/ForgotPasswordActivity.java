/*
 * Runs a three-step password reset screen: enter an email, enter a four-character code, then
 * choose a new password. Each step has its own ConstraintLayout panel, and moving to the next step
 * slides the current panel out and the next one in. The send click checks the email and posts it
 * through ApiClient's forgotPassword call; a response code of "1" moves the screen to the code
 * panel. The verify click saves the typed code in SharedPrefs under "OTP" and shows the password
 * panel, and the reset click checks both password fields and posts the code, email and password
 * through resetPassword, closing the screen on success. The steps hand data to each other through
 * fields (txtEmail, newPassword, the two flags) and the stored "OTP" key, so they rely on being
 * done in that order.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.custom.otpview.PinView;
import com.valrebex.lock.book.password.secret.model.forgotpassword.ForgotPasswordResponse;
import com.valrebex.lock.book.password.secret.model.resetpassword.ResetPasswordResponse;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    Context mContext;
    ConstraintLayout mClEmail,mClCode,mClNewPassword;
    private EditText mEtEmail,mEtNewPassword,mEtConfirmNewPassword;
    private CardView mCvSend,mCvVerify,mCvResetPassword;
    private TextView mTvResendCode;
    /**
     * Set only by the send click and then reused by the resend click and by callChangePassword, so
     * the reset request goes to the email entered at the send step, not to whatever the field
     * holds later.
     */
    private String txtEmail;
    private ProgressDialog forgotPasswordDialog;
    private PinView mOtpView;
    private ProgressDialog changePasswordDialog;
    /**
     * Once a resend click sets this, every later successful send in callForgotpassword only closes
     * the progress dialog and skips the panel transition, since the code panel is expected to be
     * showing already.
     */
    private boolean resendClick = false;
    /**
     * Filled by resetPassword just before callChangePassword reads it for the request body.
     */
    String newPassword;
    /**
     * Set true by the TextWatcher in onCreate once the code reaches four characters. Nothing here
     * sets it back to false, so deleting characters afterwards does not block the verify click.
     */
    private boolean otpPut =false;
    private static final String TAG = "ForgotPasswordActivity";

    /**
     * Sets mContext in the constructor so it is ready before onCreate; later code casts it to
     * Activity for NetworkManager and Share.hideKeyboard, which works because it is this activity.
     */
    public ForgotPasswordActivity() {
        mContext = this;
    }
    /**
     * Looks up every view this screen uses; it must run after setContentView, or findViewById
     * returns null and later calls on these fields throw.
     */
    private void findIDs(){

        mClEmail = (ConstraintLayout)findViewById(R.id.forgot_cl_email);
        mClCode = (ConstraintLayout)findViewById(R.id.forgot_cl_code);
        mClNewPassword = (ConstraintLayout)findViewById(R.id.forgot_cl_new_password);


        mEtEmail = (EditText)findViewById(R.id.forgot_et_email);

        mCvSend = (CardView)findViewById(R.id.forgot_cv_send);
        mCvVerify = (CardView)findViewById(R.id.forgot_cv_verify);
        mOtpView = (PinView) findViewById(R.id.forgot_ov_otp);
        mTvResendCode = (TextView)findViewById(R.id.forgot_tv_resend_code);
        mCvResetPassword = (CardView)findViewById(R.id.forgot_cv_reset_password);

        mEtNewPassword = (EditText)findViewById(R.id.forgot_et_new_password);
        mEtConfirmNewPassword = (EditText)findViewById(R.id.forgot_et_confirm_new_passwrod);


    }

    //check wheather the intenet connection or nor
    private boolean hasInternet()
    {
        // Both NetworkManager checks must pass for the screen to treat the device as online; if
        // either fails, callers show the connection toast and send nothing.
        if (NetworkManager.hasInternetConnected((Activity) mContext) && NetworkManager.isInternetConnected(mContext)) {
            return true;
        } else {
            return false;
        }
    }
    private void initListener(){

        mCvSend.setOnClickListener(this);
        mCvVerify.setOnClickListener(this);
        mTvResendCode.setOnClickListener(this);
        mCvResetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.forgot_cv_send:
                if (hasInternet())
                {
                    // The trimmed text is stored in txtEmail here, so spaces around the address
                    // are removed before both the check and the request.
                    txtEmail = mEtEmail.getText().toString().trim();
                    if (!TextUtils.isEmpty(txtEmail))
                    {
                        sendMailAPI();
                    }else {
                        mEtEmail.setError(getString(R.string.please_enter_email));
                        mEtEmail.requestFocus();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.check_intenet_connection), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forgot_tv_resend_code:
                if (hasInternet())
                {
                    // The flag is set before the email check, so it is true even when the stored
                    // email turns out to be empty.
                    resendClick = true;
                    // Checks the stored txtEmail, not the field's current text. If send was never
                    // clicked, txtEmail is null, TextUtils.isEmpty(null) is true, and the error
                    // appears on the email field.
                    if (TextUtils.isEmpty(txtEmail)){
                        mEtEmail.setError(getString(R.string.please_enter_email));
                        mEtEmail.requestFocus();
                    }
                    else {
                        sendMailAPI();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.check_intenet_connection), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forgot_cv_verify:
                // Verify only goes ahead once otpPut is true, meaning four characters were typed
                // at some point.
                if (otpPut!=true){
                    Toast.makeText(getApplicationContext(), "Please fill up the otp..",
                            Toast.LENGTH_SHORT).show();
                }else{
                    final ProgressDialog progress = Share.showProgressDialog(mContext, getString(R.string.verifing), false);
                    progress.show();
                    // The progress dialog stays up for 500 ms before the panels change. No network
                    // call happens in this step; the code is only saved for the later reset
                    // request.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            String otp = mOtpView.getText().toString().trim();
                            // The typed code goes to the server with the new password; the server checks it.
                            SharedPrefs.save(mContext, "OTP", otp);
                            // The code panel slides left and is hidden when its animation ends,
                            // while the password panel is made visible as its slide-in begins.
                            // Both animations start together, so the two panels cross during the
                            // transition.
                            final Animation animShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_to_left);
                            animShow.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mClCode.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            mClCode.startAnimation(animShow);

                            final Animation animCheckEmail = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_right);
                            animCheckEmail.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    Share.hideKeyboard((Activity) mContext);
                                    mClNewPassword.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            mClNewPassword.startAnimation(animCheckEmail);
                        }
                    }, 500);
                }

                break;
            case R.id.forgot_cv_reset_password:
                if (hasInternet())
                {
                    resetPassword();
                }else {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.check_intenet_connection), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void resetPassword(){
        newPassword = mEtNewPassword.getText().toString().trim();
        String confirmNewPassword = mEtConfirmNewPassword.getText().toString().trim();

        // All four conditions must hold before the request is sent. For example, "secret1" typed
        // in both fields passes: the fields are non-empty, they are equal, and the length is 7.
        if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmNewPassword) && newPassword.equals(confirmNewPassword) && newPassword.length() >= 6)
        {
            changePasswordDialog = Share.showProgressDialog(mContext, getString(R.string.changing_password), false);
            changePasswordDialog.show();
            callChangePassword();
        }else {
            // The checks below are independent ifs, so several errors can show at once, and focus
            // ends on the field of the last failing check. For example, "abc" and "abd" set the
            // mismatch error on the confirm field, then the length error on the new-password
            // field, which keeps the focus.
            if (TextUtils.isEmpty(newPassword)) {
                mEtNewPassword.setError(getString(R.string.please_enter_password));
                mEtNewPassword.requestFocus();
            }
            if (TextUtils.isEmpty(confirmNewPassword)) {
                mEtConfirmNewPassword.setError(getString(R.string.please_enter_confirm_password));
                mEtConfirmNewPassword.requestFocus();
            }
            if (!newPassword.equals(confirmNewPassword)){
                mEtConfirmNewPassword.setError(getString(R.string.mis_match_password));
                mEtConfirmNewPassword.requestFocus();
            }
            if (newPassword.length() < 6){
                mEtNewPassword.setError(getString(R.string.password_has_six_char));
                mEtNewPassword.requestFocus();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void sendMailAPI(){
        if (!TextUtils.isEmpty(txtEmail) && !ckEmailPattern(txtEmail))
        {

            forgotPasswordDialog = Share.showProgressDialog(mContext, getString(R.string.authenticating), false);
            forgotPasswordDialog.show();
            callForgotpassword();

        }else if (ckEmailPattern(txtEmail)){
            mEtEmail.requestFocus();
            mEtEmail.setError(getString(R.string.check_your_email));
        }
    }

    /**
     * The result is inverted: true means Patterns.EMAIL_ADDRESS did not match the whole string.
     */
    private boolean ckEmailPattern(String email) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        return !emailPattern.matcher(email).matches();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    // create an object of APIService and custom callback
    public void callForgotpassword() {

        // Runs asynchronously with Retrofit's enqueue. On Android the callbacks run on the main
        // thread, which is why they can update views and show toasts directly.
        ApiClient.getClient().forgotPassword(txtEmail).enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(@NonNull Call<ForgotPasswordResponse> call, @NonNull Response<ForgotPasswordResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The string "1" is the server's success code; any other code shows the
                        // server's own message as a toast.
                        if (response.body().getResponseCode().equals("1")) {
                            Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.otp_send), Toast.LENGTH_SHORT).show();
                            if (!resendClick) {
                                // Same slide pair as the verify step: the email panel slides left
                                // and is hidden at the end, and the code panel slides in from the
                                // right.
                                final Animation animShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_to_left);
                                animShow.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        mClEmail.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                mClEmail.startAnimation(animShow);

                                final Animation animCheckEmail = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_right);
                                animCheckEmail.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                        // On this path the progress dialog is closed only when the
                                        // incoming animation starts, so it stays up until the code
                                        // panel begins to appear.
                                        if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
                                            forgotPasswordDialog.dismiss();
                                        }

                                        mClCode.setVisibility(View.VISIBLE);
                                        mOtpView.requestFocus();
                                        Share.hideKeyboard((Activity) mContext);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                mClCode.startAnimation(animCheckEmail);
                            }else {
                                if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
                                    forgotPasswordDialog.dismiss();
                                }
                            }

                        }else {
                            // Each failure path closes the dialog first and checks isShowing
                            // first, so closing it twice is avoided.
                            if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
                                forgotPasswordDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
                        forgotPasswordDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ForgotPasswordResponse> call, @NonNull Throwable t) {
                if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
                    forgotPasswordDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }// calForgotPassword


public void callChangePassword() {

    // txtEmail is logged at error level so it shows in logcat before the request goes out.
    Log.e(TAG, "callChangePassword: "+txtEmail );



    // Sends the code saved by the verify step, the email saved by the send step and the password
    // saved by resetPassword. If verify never ran, the code comes from whatever SharedPrefs
    // returns for a missing "OTP" key.
    ApiClient.getClient().resetPassword(SharedPrefs.getString(mContext,"OTP"),txtEmail,newPassword).enqueue(new Callback<ResetPasswordResponse>() {
        @Override
        public void onResponse(@NonNull Call<ResetPasswordResponse> call, @NonNull Response<ResetPasswordResponse> response) {

            // The body is logged before the success check; the check below reads it again.
            if (response.body() != null) {
                Log.e(TAG, "onResponse: --->"+response.body().getResponseCode());
                Log.e(TAG, "onResponse: --->"+response.body().getResponseMessage());
            }

            if (response.isSuccessful()) {
                if (response.body() != null) {

                    // On the success code the dialog is closed, a toast is shown and the activity
                    // finishes. The stored "OTP" key is removed afterwards; it still runs because
                    // finish() only schedules the activity's end and does not return from this
                    // method.
                    if (response.body().getResponseCode().equals("1")) {

                        if (changePasswordDialog != null && changePasswordDialog.isShowing()){
                            changePasswordDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.password_has_been_changed),Toast.LENGTH_LONG).show();
                        finish();
                        SharedPrefs.removeKey(mContext,"OTP");
                    }else {
                        if (changePasswordDialog != null && changePasswordDialog.isShowing()){
                            changePasswordDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),response.body().getResponseMessage(),Toast.LENGTH_SHORT).show();

                    }
                }
            } else {
                if (changePasswordDialog != null && changePasswordDialog.isShowing()){
                    changePasswordDialog.dismiss();
                }
                // For a non-2xx HTTP status, the toast shows Retrofit's HTTP status message, not a
                // message from the response body.
                Toast.makeText(getApplicationContext(),""+response.message(),Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFailure(@NonNull Call<ResetPasswordResponse> call, @NonNull Throwable t) {
            if (changePasswordDialog != null && changePasswordDialog.isShowing()){
                changePasswordDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
        }
    });
}



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws; the
        // fullscreen flag hides the status bar for this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot_password);
        // findIDs must come before initListener and before the TextWatcher below, because both use
        // the view fields it fills.
        findIDs();
        initListener();
        Share.hideKeyboard((Activity) mContext);

        mOtpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The code is treated as complete at exactly four characters; at that point the
                // keyboard is hidden so the verify button can be seen.
                if (s.length() == 4){
                    otpPut = true;
                    Share.hideKeyboard((Activity) mContext);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Share.colors is filled lazily on the first resume that finds it empty. The saved
        // "theme_number" is then used as an index into it, so it has to be a valid position in
        // that list.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(mContext);
        }
        int colorCode = Share.colors.get(SharedPrefs.getInt(mContext, "theme_number"));
        // All three action buttons get the same theme color each time the screen resumes, so a
        // theme change made elsewhere shows up when the user returns.
        mCvResetPassword.setCardBackgroundColor(colorCode);
        mCvVerify.setCardBackgroundColor(colorCode);
        mCvSend.setCardBackgroundColor(colorCode);
    }
}

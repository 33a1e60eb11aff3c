/*
 * Validates the name, e-mail and password fields in that order, then posts them as a multipart
 * register request through ApiClient's interface. BaseActivity's progress dialog covers the call
 * and is hidden in both callbacks. A reply with response code "1" and data stores the user's id,
 * name, e-mail, photo and ad flag in SharedPrefs under the same keys a login uses, then finishes
 * with RESULT_OK. Any other reply, or a network failure, keeps the user on the form and shows a
 * toast.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valrebex.lock.book.password.secret.BaseActivity;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.model.register.RegisterResponse;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates an email account on the server, stores the same prefs as a login and returns RESULT_OK
 * to LoginActivity (request 120).
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Taken at construction so the anonymous Retrofit callback can hand this activity to
     * SharedPrefs.
     */
    private Context context = this;
    private EditText mEtName, mEtEmail, mEtPassword;

    /**
     * Public and static, so it needs no instance; a null email would make the matcher throw, but
     * register only passes trimmed field text.
     */
    public static boolean ckEmailPattern(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mEtName = findViewById(R.id.register_et_name);
        mEtEmail = findViewById(R.id.register_et_email);
        mEtPassword = findViewById(R.id.register_et_password);
        findViewById(R.id.register_cv_register).setOnClickListener(v -> register());
    }

    /**
     * Only the first failing check sets an error, so each tap marks at most one field; inputs are
     * trimmed first, so "  abc  " counts as three password characters and fails the six-character
     * minimum.
     */
    private void register() {
        String name = mEtName.getText().toString().trim();
        String email = mEtEmail.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            mEtName.setError(getString(R.string.enter_name));
        } else if (TextUtils.isEmpty(email)) {
            mEtEmail.setError(getString(R.string.please_enter_email));
        } else if (!ckEmailPattern(email)) {
            mEtEmail.setError(getString(R.string.check_your_email));
        } else if (password.length() < 6) {
            mEtPassword.setError(getString(R.string.password_has_six_char));
        } else {
            // The dialog stays up until a callback runs; ApiClient posts callbacks to the main
            // looper, so the toasts and prefs writes below run on the UI thread.
            showProgressDialog(this, getString(R.string.wait_for_register));
            MediaType type = MediaType.parse("multipart/form-data");
            ApiClient.getClient().getRegisterResponse(RequestBody.create(type, name), RequestBody.create(type, email),
                    RequestBody.create(type, password), null, RequestBody.create(type, "false"), RequestBody.create(type, ""), 1)
                    .enqueue(new Callback<RegisterResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<RegisterResponse> call, @NonNull Response<RegisterResponse> response) {
                            hideProgressDialog();
                            // A reply whose body could not be read ends here with a generic
                            // message rather than a null dereference below.
                            if (response.body() == null) {
                                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            } else if (response.body().getResponseCode().equals("1") && response.body().getData() != null) {
                                SharedPrefs.save(context, "login_one_sub", true);
                                // Stored as true only when the server's status code is exactly
                                // "1"; any other value saves false.
                                SharedPrefs.save(context, "is_ads_removed", response.body().getData().getStatusCode().equals("1"));
                                SharedPrefs.save(context, "is_login", true);
                                SharedPrefs.save(context, "user_id", String.valueOf(response.body().getData().getUserId()));
                                SharedPrefs.save(context, "photo_email", response.body().getData().getProfile());
                                SharedPrefs.save(context, "username", response.body().getData().getName());
                                SharedPrefs.save(context, "email", response.body().getData().getEmail());
                                // LoginActivity reads this result; the prefs above are already
                                // written when it does.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<RegisterResponse> call, @NonNull Throwable t) {
                            // The dialog is closed on failure too, so no path leaves it open once
                            // the call ends.
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}

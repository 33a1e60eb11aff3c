/*
 * Signs the user in by one of two paths and then routes to the next screen. The first path sends
 * email and password to the server API. The second runs Google sign-in, downloads the account
 * photo to a temporary file and registers the account with the server as a social login. Both
 * paths store the returned account fields in SharedPrefs and hand off to nextScreen. Sign-in runs
 * in a fixed order: permission check, startSignIn, onActivityResult, handleSignInResult, the photo
 * download and then Register, which reads the imagePath chosen earlier. The fromWhere extra
 * controls whether skipping is offered and whether onResume forwards a stored account straight to
 * HomeActivity.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.model.register.RegisterResponse;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.auth.FirebaseAuth;
import com.valrebex.lock.book.password.secret.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for all five buttons wired in initListner, and receives connection failures for
 * the GoogleApiClient set up with enableAutoManage in startSignIn.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The activity itself, so the casts to Activity and FragmentActivity elsewhere hold for this
     * instance.
     */
    private Context context = this;
    /**
     * Request code for the Google sign-in intent; onActivityResult matches on it to pick the
     * sign-in result.
     */
    private static final int RC_SIGN_IN = 7;
    private static final String TAG = "LoginActivity";
    private ProgressDialog progressDialog;
    /**
     * A fresh random file path is set on each Google sign-in in handleSignInResult. The download
     * task writes the photo there, and Register uploads it and then deletes it.
     */
    private String imagePath;
    private CardView signInBtn;
    private TextView tv_skip;
    private EditText mEtEmail, mEtPassword;
    private CardView mCvLogin;
    private TextView mTvCreateAccount, mTvForgotPassword;
    /**
     * Rebuilt on every startSignIn after the previous client is released; null until the first
     * sign-in attempt.
     */
    private GoogleApiClient mGoogleApiClient;
    private boolean isClick = false;
    /**
     * Filled by checkAndRequestPermissions with the storage permissions not yet granted. The same
     * list, in the same order, is passed to requestPermissions and read again in
     * onRequestPermissionsResult.
     */
    private ArrayList<String> listPermissionsNeeded = new ArrayList<>();
    /**
     * Read from the "fromWhere" extra; compared against "splash" and "subscribed" to decide skip
     * visibility, auto-forwarding and whether a successful login moves on.
     */
    private String fromWhere;
    float currentVersion;
    /**
     * The "Wait..." progress shown in onCreate; it is dismissed in onResume or when the user
     * skips.
     */
    private Dialog dialog;

    /**
     * Only checks the permissions and does not request them: it returns true when both storage
     * permissions are granted. Otherwise it leaves the missing ones in listPermissionsNeeded for
     * the caller to request. Example: write granted, read denied gives [READ_EXTERNAL_STORAGE] and
     * returns false.
     */
    private boolean checkAndRequestPermissions() {
        // Cleared on every call, so repeated clicks do not pile up duplicate entries in the
        // request.
        listPermissionsNeeded.clear();
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (write != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (read != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Must run after setContentView, since it looks the views up in that layout, and before
     * initListner, which uses them.
     */
    private void findIDs() {
        signInBtn = findViewById(R.id.signInBtn);
        tv_skip = findViewById(R.id.tv_skip);
        mEtEmail = findViewById(R.id.login_et_email);
        mEtPassword = findViewById(R.id.login_et_password);
        mCvLogin = findViewById(R.id.login_cv_login);
        mTvCreateAccount = findViewById(R.id.login_tv_create_account);
        mTvForgotPassword = findViewById(R.id.login_tv_forgot_password);

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection is logged, then the client is released so the next startSignIn can
        // build a new one.
        Log.e(TAG, "onConnectionFailed: --->> " + connectionResult.getErrorMessage());
        releaseGoogleClient();
    }

    @SuppressLint("StaticFieldLeak")
    private void handleSignInResult(GoogleSignInResult result) {

        // Cleared here and in most other handlers of this class before any navigation or dialog.
        Share.isAppOpenAdShow = false;
        if (result != null) {
            if (result.isSuccess()) {
                // download the Google profile photo, then register the account on the server
                File dir = new File(MainApplication.imageSavedPath + ".profile");
                // Creates the directory so that the FileOutputStream below can create the photo
                // file inside it.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Plain concatenation, so the directory is exactly imageSavedPath followed by
                // ".profile". A random UUID name keeps repeated sign-ins from writing to the same
                // file.
                imagePath = MainApplication.imageSavedPath + ".profile/" + UUID.randomUUID().toString() + ".jpg";
                GoogleSignInAccount acct = result.getSignInAccount();
                new AsyncTask<Void, Void, Void>() {
                    // Runs the download off the main thread; onPostExecute then continues on the
                    // UI thread.
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    protected Void doInBackground(Void... voids) {
                        URL imageUrl = null;
                        try {
                            if (acct != null) {
                                // When the account has no photo, getPhotoUrl() + "" gives the
                                // string "null". The URL constructor rejects it for lacking a
                                // protocol, so imageUrl stays null.
                                imageUrl = new URL(acct.getPhotoUrl() + "");
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        InputStream inputStream = null;
                        if (imageUrl != null) {
                            try {
                                inputStream = imageUrl.openStream();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The output file is created even when inputStream is null, which leaves a
                        // zero-length file at imagePath. Register checks for that length.
                        try (OutputStream outputStream = new FileOutputStream(imagePath)) {
                            // 2024-byte copy buffer; each pass writes only the len bytes the read
                            // returned.
                            byte[] bytes = new byte[2024];
                            int len;
                            if (inputStream != null) {
                                // Copies until read returns -1 at end of stream.
                                while ((len = inputStream.read(bytes, 0, bytes.length)) >= 0) {
                                    outputStream.write(bytes, 0, len);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();

                        } finally {
                            try {
                                // The input stream sits outside the try-with-resources, so it is
                                // closed by hand here, whether or not the copy succeeded.
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        // Stored even when the download failed, so the key can point at an empty
                        // file.
                        SharedPrefs.save(context, "profile_image_path", imagePath);
                        return null;
                    }


                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The Google client is no longer needed once the account data is in hand.
                        // Register then takes the account and the downloaded file.
                        releaseGoogleClient();
                        Register register = new Register(acct);
                        register.execute();
                    }
                }.execute();
            } else {
                // A failed sign-in, for example one the user cancelled, only releases the client
                // and logs the status.
                releaseGoogleClient();
                Log.e(TAG, "handleSignInResult: ()()()()()()()()()()()()()())()()-> " + result.getStatus());
                Log.e(TAG, "handleSignInResult: ()()()()()()()()()()()()()())()()-> " + result.isSuccess());
            }
        } else {
            releaseGoogleClient();
        }
    }

    /**
     * Every button routes to onClick, which dispatches on the view id.
     */
    private void initListner() {
        signInBtn.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
        mCvLogin.setOnClickListener(this);
        mTvCreateAccount.setOnClickListener(this);
        mTvForgotPassword.setOnClickListener(this);
    }

    /**
     * The first call after "first_time" is set clears the flag and opens LockOptionActivity. Later
     * calls open HomeActivity. Both finish this activity, so Back does not return to login.
     */
    private void nextScreen() {
        Log.e(TAG, "nextScreen: inteeeee");
        if (SharedPrefs.getBoolean(context, "first_time")) {
            SharedPrefs.save(context, "first_time", false);
            Intent intent = new Intent(this, LockOptionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Only a connected client is unmanaged and disconnected. The cast relies on this activity
     * being a FragmentActivity.
     */
    private void releaseGoogleClient() {
        Share.isAppOpenAdShow = false;
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.stopAutoManage((FragmentActivity) context);
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * Needs a network connection. It releases any old client first, because enableAutoManage
     * throws IllegalStateException while this activity still manages an earlier client, and that
     * exception is caught below with a toast.
     */
    private void startSignIn() {
        Share.isAppOpenAdShow = false;
        if (NetworkManager.isInternetConnected(context)) {

            MainApplication.getInstance().createDir();
            releaseGoogleClient();
            try {
                // Asks for an ID token bound to the web client id from resources, along with the
                // profile and email.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                        .requestProfile()
                        .requestEmail().build();

                // Auto-manage ties the client to this activity's lifecycle and sends connection
                // failures to onConnectionFailed.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
                Share.isAppOpenAdShow = false;
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                // The progress shown by the click handler is hidden once the sign-in screen has
                // been launched.
                hideProgressDialog();
            } catch (IllegalStateException e) {
                Toast.makeText(getApplicationContext(), "Please try again later!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Offline: the progress is hidden and a toast asks the user to check the connection.
            hideProgressDialog();
            releaseGoogleClient();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_intenet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Share.isAppOpenAdShow = false;
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(googleSignInResult);
        } else {
            Share.isAppOpenAdShow = false;
            releaseGoogleClient();
        }
        // 120 is the code used when RegisterActivity is started from the create-account button.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            nextScreen();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv_create_account:
                mEtEmail.setText("");
                mEtEmail.setError(null);
                mEtPassword.setText("");
                mEtPassword.setError(null);
                if (NetworkManager.hasInternetConnected((Activity) context)) {
                    // Started for a result so that onActivityResult can move on after a successful
                    // registration.
                    startActivityForResult(new Intent(context, RegisterActivity.class), 120);
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setMessage("Please check internet connection.");
                    builder1.setCancelable(false);
                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder1.show();
                }
                break;
            case R.id.tv_skip:
                mEtEmail.setText("");
                mEtEmail.setError(null);
                mEtPassword.setText("");
                mEtPassword.setError(null);
                // When opened as "subscribed", the user must confirm skipping. LOGIN only closes
                // the alert and stays here; No clears the stored identity and moves on. Any other
                // fromWhere skips at once.
                if (fromWhere.equalsIgnoreCase("subscribed")) {

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, Share.themeChange(context));
                    builder.setMessage("Without login all Diaries will be saved offline, after deleting application you will not able to get it back. To store Diaries, login is required. Do you want to login?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("LOGIN", (dialog, id) -> {
                        dialog.dismiss();
                    }).setNegativeButton("No", ((dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        releaseGoogleClient();
                        // The string "null" is the marker onResume reads to store is_login as
                        // false for a skipped user.
                        SharedPrefs.save(context, "photo_email", "null");
                        SharedPrefs.save(context, "username", "");
                        SharedPrefs.save(context, "email", "");
                        SharedPrefs.save(context, "is_login", false);
                        // This dialog is the "Wait..." field from onCreate, not the alert; the
                        // alert's own parameter is dialogInterface.
                        dialog.dismiss();
                        nextScreen();
                    }));
                    builder.show();

                } else {
                    releaseGoogleClient();
                    SharedPrefs.save(context, "photo_email", "null");
                    SharedPrefs.save(context, "username", "");
                    SharedPrefs.save(context, "email", "");
                    SharedPrefs.save(context, "is_login", false);
                    // Same as the confirmed path: the identity is cleared, the "Wait..." dialog is
                    // dismissed and the user moves on.
                    dialog.dismiss();
                    nextScreen();
                }

                break;
            case R.id.login_cv_login:
                String email, password;
                // Checks run in this order: network, both fields non-empty, email pattern, then
                // password length. Only the first failing check sets an error.
                if (NetworkManager.isInternetConnected(context)) {
                    email = mEtEmail.getText().toString().trim();
                    password = mEtPassword.getText().toString().trim();
                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                        boolean isEmailValid = RegisterActivity.ckEmailPattern(email);
                        if (isEmailValid) {
                            // Applied to the trimmed password. Example: "abc12" is 5 characters,
                            // so the password field shows the six-character error and no request
                            // is sent.
                            if (password.length() >= 6) {
                                Login login = new Login(email, password);
                                login.execute();

                            } else {
                                mEtPassword.setError(getString(R.string.password_has_six_char));

                            }
                        } else {
                            mEtEmail.setError(getString(R.string.check_your_email));
                            mEtEmail.requestFocus();
                        }


                    } else {
                        // When both fields are empty both get errors. The password field asks for
                        // focus last, so it ends up focused.
                        if (TextUtils.isEmpty(email)) {
                            mEtEmail.setError(getString(R.string.please_enter_email));
                            mEtEmail.requestFocus();
                        }
                        if (TextUtils.isEmpty(password)) {
                            mEtPassword.setError(getString(R.string.please_enter_password));
                            mEtPassword.requestFocus();
                        }

                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_intenet_connection), Toast.LENGTH_SHORT).show();

                }

                break;
            case R.id.login_tv_forgot_password:
                mEtEmail.setText("");
                mEtEmail.setError(null);
                mEtPassword.setText("");
                mEtPassword.setError(null);
                startActivity(new Intent(context, ForgotPasswordActivity.class));
                break;
            case R.id.signInBtn:

                mEtEmail.setText("");
                mEtEmail.setError(null);
                mEtPassword.setText("");
                mEtPassword.setError(null);
                // Both branches show the progress before continuing. With permissions missing,
                // sign-in resumes from onRequestPermissionsResult under request code 141.
                if (!checkAndRequestPermissions()) {
                    Share.isAppOpenAdShow = false;
                    showProgressDialog(this, getString(R.string.please_wait));
                    ActivityCompat.requestPermissions((Activity) context,
                            listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                            141);
                } else {
                    Share.isAppOpenAdShow = false;
                    showProgressDialog(this, getString(R.string.please_wait));
                    startSignIn();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);


        // The theme color list is filled lazily. onResume repeats the same check before indexing
        // into it.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        // The progress stays up until onResume decides whether to forward or stay.
        dialog = Share.showProgress(context, "Wait...");
        dialog.show();

        // fromWhere is read before any handler runs, since onClick, onResume and Login all compare
        // it.
        fromWhere = getIntent().getStringExtra("fromWhere");
        findIDs();
        initListner();
        FirebaseAuth.getInstance();
        // Skip stays visible only when the screen was opened from "splash".
        if (!fromWhere.equals("splash")) {
            tv_skip.setVisibility(View.INVISIBLE);
        }

        try {
            // Only logged; the comparison below uses the parsed literal instead.
            Log.e("Current Version", "::" + getApplicationContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Trace: 4.1 >= 2.5, so the first branch runs, storing "oldornewversion" as true.
        // GetVersionCode runs only in the else branch.
        currentVersion = Float.parseFloat("4.1");

        if (currentVersion >= 2.5) {
            Log.e(TAG, "onCreate: version name new version-->" + currentVersion);
            SharedPrefs.save(context, "oldornewversion", true);
        } else {
            Log.e(TAG, "onCreate: version name old version-->" + currentVersion);
            SharedPrefs.save(context, "oldornewversion", false);
            new GetVersionCode().execute();
        }

    }


    /**
     * Loads the store listing page for this package and finds the elements whose own text contains
     * "Current Version". It returns the text of their sibling elements. The value is null if the
     * fetch throws IOException or nothing matches.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {

            Share.isAppOpenAdShow = false;
            String newVersion = null;
            try {
                // Waits up to 30000 ms, sending a fixed browser user agent and referrer with the
                // request.
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : element) {

                        if (ele.siblingElements() != null) {
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets) {

                                // Overwritten on each pass, so the result is the text of the last
                                // sibling of the last matching element.
                                newVersion = sibElemet.text();
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A null or empty result, such as after a failed fetch, shows no dialog and is only
            // logged.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {

                if (!onlineVersion.equals(currentVersion)) {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context).create();
                    alertDialog.setTitle("Update");
                    alertDialog.setIcon(R.mipmap.ic_launcher);
                    alertDialog.setMessage("New Update is available");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Share.isAppOpenAdShow = false;
                            // Tries the store app's market scheme first. If no app handles it,
                            // ActivityNotFoundException falls back to the web page for the same
                            // package.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
            Log.e("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Share.isAppOpenAdShow = false;
        switch (requestCode) {
            case 141: {
                ArrayList<Boolean> isListGranted = new ArrayList<>();
                // An empty grantResults array gives an empty list with no false in it, which takes
                // the granted branch.
                for (int i : grantResults) {
                    isListGranted.add((i == PackageManager.PERMISSION_GRANTED));
                }
                if (!isListGranted.contains(false)) {
                    Share.isAppOpenAdShow = false;
                    startSignIn();

                } else {
                    Share.isAppOpenAdShow = false;
                    hideProgressDialog();
                    ArrayList<Boolean> listTemp = new ArrayList<>();
                    for (int i = 0; i < listPermissionsNeeded.size(); i++) {
                        // Below API level M no rationale is checked, so listTemp stays empty and
                        // the dontAskAgain branch runs.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            listTemp.add(shouldShowRequestPermissionRationale(listPermissionsNeeded.get(i)));
                        }
                    }
                    // No permission wants a rationale, so the denial counts as permanent and
                    // Share.dontAskAgain is called. Example: READ denied with "don't ask again"
                    // checked gives [false] here.
                    if (!listTemp.contains(true)) {
                        Share.dontAskAgain(context);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_permission), Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Share.changeLocale(SharedPrefs.getString(context, "language"), context);
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        mCvLogin.setCardBackgroundColor(color);


        // A launch from "splash" with all three identity keys present skips this screen. The skip
        // path writes those keys too, so a user who skipped is forwarded on later launches with
        // is_login false.
        if (SharedPrefs.contain(context, "username") &&
                SharedPrefs.contain(context, "email") &&
                SharedPrefs.contain(context, "photo_email") &&
                fromWhere.equals("splash")) {

            if (SharedPrefs.getString(context, "photo_email").equals("null")) {
                SharedPrefs.save(context, "is_login", false);
            } else {
                SharedPrefs.save(context, "is_login", true);
            }
            // Dismissed before finish so the progress window does not outlive the activity.
            dialog.dismiss();
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            dialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseGoogleClient();
        Log.e(TAG, "onDestroy: ****************");
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseGoogleClient();
    }

    @SuppressLint("StaticFieldLeak")
    private class Login extends AsyncTask<Void, Void, Void> {
        String email, password;
        private ProgressDialog loginDialog;

        public Login(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loginDialog = new ProgressDialog(context, Share.themeChange(context));
            loginDialog.setCancelable(false);
            loginDialog.setMessage(getString(R.string.logging_in));
            loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loginDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ApiClient.getClient().login(email, password).enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(@NonNull Call<RegisterResponse> call, @NonNull Response<RegisterResponse> response) {
                    loginDialog.dismiss();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Success needs both a data object and response code "1"; any other
                            // code shows the server's message.
                            if (response.body().getData() != null && response.body().getResponseCode().equals("1")) {
                                try {

                                    SharedPrefs.save(context, "login_one_sub", true);
                                    // Status code "1" stores "is_ads_removed" as true; any other
                                    // value stores false.
                                    if (response.body().getData().getStatusCode().equals("1")) {

                                        SharedPrefs.save(context, "is_ads_removed", true);
                                        Log.e(TAG, "login: call for days diary " + SharedPrefs.getBoolean(context, "is_ads_removed"));

                                    } else {
                                        SharedPrefs.save(context, "is_ads_removed", false);
                                    }

                                    // A plan id of 0 stores "trial_one_time" as false; any other
                                    // id stores true.
                                    if (response.body().getData().getPlanId() == 0) {
                                        SharedPrefs.save(context, "trial_one_time", false);
                                    } else {
                                        SharedPrefs.save(context, "trial_one_time", true);
                                    }
                                    SharedPrefs.save(context, "is_login", true);
                                    SharedPrefs.save(context, "user_id", String.valueOf(response.body().getData().getUserId()));
                                    SharedPrefs.save(context, "photo_email", response.body().getData().getProfile());
                                    SharedPrefs.save(context, "username", response.body().getData().getName());
                                    SharedPrefs.save(context, "email", response.body().getData().getEmail());
                                    SharedPrefs.save(context, "last_backup_time", response.body().getData().getBackupDate());
                                    SharedPrefs.save(context, "file_id", response.body().getData().getFileId());


                                    // Only a launch from "splash" goes on to the next screen. From
                                    // anywhere else, finish returns to the screen that opened this
                                    // one.
                                    if (fromWhere.equals("splash")) {
                                        nextScreen();
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();

                            }

                        }
                    } else {
                        // A non-2xx HTTP status shows a generic error toast.
                        Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFailure(@NonNull Call<RegisterResponse> call, @NonNull Throwable t) {
                    // A network or parse failure closes the spinner and shows the exception
                    // message.
                    loginDialog.dismiss();
                    Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onFailure: => " + t.getMessage());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class Register extends AsyncTask<Void, Void, Void> {
        GoogleSignInAccount account;

        Register(GoogleSignInAccount account) {
            this.account = account;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes any earlier dialog first so two progress windows are never stacked.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = Share.showProgressDialog(context, getString(R.string.wait_for_register), false);
            // Showing a dialog for an activity that is finishing throws a window token error, so
            // the check guards the show call.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), account.getDisplayName());
            RequestBody email = RequestBody.create(MediaType.parse("multipart/form-data"), account.getEmail());
            // A Google account has no password of its own, so a random UUID is sent in the
            // password field. The contact field is sent empty and the social flag as "true".
            RequestBody password = RequestBody.create(MediaType.parse("multipart/form-data"), UUID.randomUUID().toString());
            RequestBody contact = RequestBody.create(MediaType.parse("multipart/form-data"), "");
            RequestBody isSocial = RequestBody.create(MediaType.parse("multipart/form-data"), "true");
            File profileImage = new File(imagePath);
            RequestBody reqProfile = RequestBody.create(MediaType.parse("multipart/form-data"), profileImage);
            // An account without a photo leaves the file empty: no profile part is sent then.
            MultipartBody.Part profile = profileImage.length() > 0 ? MultipartBody.Part.createFormData("profile", profileImage.getName(), reqProfile) : null;
            ApiClient.getClient().getRegisterResponse(name, email, password, profile, isSocial, contact, 1).enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(@NonNull Call<RegisterResponse> call, @NonNull Response<RegisterResponse> response) {
                    Log.e(TAG, "onResponse: soical login -->" + (response.body() != null ? response.body().getResponseMessage() : response.message()));
                    // Dialog and view updates are posted with runOnUiThread before they touch the
                    // UI.
                    runOnUiThread(() -> {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }

                        // A null body, such as after an error status, shows the HTTP message
                        // instead.
                        if (response.body() == null) {
                            Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();

                        } else {
                            if (response.body().getResponseCode().equals("1")) {

                                // The temporary photo is deleted only after a successful
                                // registration.
                                File profile = new File(imagePath);
                                if (profile.exists()) {
                                    profile.delete();
                                }
                                Log.e(TAG, "onResponse: get id-->" + response.body().getData().getUserId());
                                SharedPrefs.save(context, "login_one_sub", true);
                                // Status code "1" stores "is_ads_removed" as true; any other value
                                // stores false.
                                if (response.body().getData().getStatusCode().equals("1")) {
                                    SharedPrefs.save(context, "is_ads_removed", true);
                                } else {
                                    SharedPrefs.save(context, "is_ads_removed", false);
                                }

                                SharedPrefs.save(context, "is_login", true);
                                SharedPrefs.save(context, "user_id", String.valueOf(response.body().getData().getUserId()));
                                SharedPrefs.save(context, "photo_email", response.body().getData().getProfile());
                                SharedPrefs.save(context, "username", response.body().getData().getName());
                                SharedPrefs.save(context, "email", response.body().getData().getEmail());
                                SharedPrefs.save(context, "last_backup_time", response.body().getData().getBackupDate());
                                SharedPrefs.save(context, "file_id", response.body().getData().getFileId());
                                nextScreen();
                            } else {
                                // A rejected registration clears the login fields and shows the
                                // server's message, leaving the user on this screen.
                                mEtEmail.setText("");
                                mEtPassword.setText("");
                                mEtEmail.setError(null);
                                mEtPassword.setError(null);
                                Toast.makeText(getApplicationContext(), response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }

                    });
                }

                @Override
                public void onFailure(@NonNull Call<RegisterResponse> call, @NonNull Throwable t) {
                    // Transport failures are only logged and shown as a toast.
                    Log.e(TAG, "onResponse: soical login fail -->" + t);
                    Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


}

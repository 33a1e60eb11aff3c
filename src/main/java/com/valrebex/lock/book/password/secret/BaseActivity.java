/*
 * Base activity that owns at most one blocking progress dialog through its public dialog field:
 * showProgressDialog replaces any current dialog with a new non-cancelable one, hideProgressDialog
 * dismisses and clears it, and onDestroy dismisses a showing dialog before teardown.
 */
package com.valrebex.lock.book.password.secret;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.valrebex.lock.book.password.secret.utils.Share;

public class BaseActivity extends AppCompatActivity {


    public ProgressDialog dialog = null;

    public void hideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The dialog is built only while this activity is not finishing, and it is shown only if the
     * passed activity is not finishing either.
     */
    public void showProgressDialog(Activity activity, String msg) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        try {
            if (!isFinishing()) {
                if (dialog == null) {
                    dialog = new ProgressDialog(activity, Share.themeChange(activity));
                    dialog.setMessage(msg);
                    dialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

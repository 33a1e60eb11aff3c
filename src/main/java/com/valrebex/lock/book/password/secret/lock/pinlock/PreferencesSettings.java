package com.valrebex.lock.book.password.secret.lock.pinlock;

import android.content.Context;

import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

/**
 * Reads the stored PIN code. The app keeps its PIN under the "pin" key of its own preferences.
 */
public class PreferencesSettings {

    /**
     * The code is returned as stored, with no parsing or checks.
     */
    public static String getCode(Context context) {
        return SharedPrefs.getString(context, "pin");
    }
}

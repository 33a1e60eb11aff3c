package com.valrebex.lock.book.password.secret.utils;

import android.content.Context;

import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

public class PinChecker {

    /**
     * A lock is set when a pin, a pattern or the fingerprint lock is stored.
     */
    public static boolean isLockEnabled(Context context) {
        // Only whether the keys exist is checked, not their values.
        return SharedPrefs.contain(context, "pin") || SharedPrefs.contain(context, "pattern") || SharedPrefs.contain(context, "finger_print");
    }
}

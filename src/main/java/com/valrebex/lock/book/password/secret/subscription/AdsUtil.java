/*
 * Decides whether ads should show: true unless the ads-removed flag exists and is stored as true.
 */
package com.valrebex.lock.book.password.secret.subscription;

import android.content.Context;

public class AdsUtil {

    public static boolean isNeedToAdShow(Context context) {
        if (!SharedPrefs.contain(context, SharedPrefs.IS_ADS_REMOVED) || !SharedPrefs.getBoolean(context, SharedPrefs.IS_ADS_REMOVED)) {
            return true;
        }
        return false;
    }
}

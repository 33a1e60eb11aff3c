/*
 * Reads the pixel width and height from the system Resources display metrics, so no Context is
 * needed.
 */
package com.valrebex.lock.book.password.secret.utils;

import android.content.res.Resources;

public class DisplayMetricsHandler {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

/*
 * Thin static helpers that read a color and a dimension from app resources through the given
 * context.
 */
package com.valrebex.lock.book.password.secret.lock.patternlock.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static float getDimensionInPx(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}

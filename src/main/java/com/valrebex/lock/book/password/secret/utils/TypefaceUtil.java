/*
 * Puts an asset font into Typeface's hidden static system font map through reflection, so later
 * lookups of that family name get the custom font. If the field cannot be reached, the error is
 * only logged and the system font stays.
 */
package com.valrebex.lock.book.password.secret.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TypefaceUtil {

    /**
     * Makes the system font family defaultFontNameToOverride (for example "serif", as the theme
     * names it) use the font file customFontFileNameInAssets from the assets.
     */
    @SuppressWarnings("unchecked")
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        // A missing or unreadable asset throws here, before the reflective try block.
        Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
        try {
            Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
            staticField.setAccessible(true);
            Map<String, Typeface> fontMap = (Map<String, Typeface>) staticField.get(null);
            try {
                // The map may be unmodifiable, in which case put throws
                // UnsupportedOperationException.
                fontMap.put(defaultFontNameToOverride, customFontTypeface);
            } catch (UnsupportedOperationException e) {
                // Copies the map, adds the font and installs the copy as the static field's new
                // value.
                Map<String, Typeface> newMap = new HashMap<>(fontMap);
                newMap.put(defaultFontNameToOverride, customFontTypeface);
                staticField.set(null, newMap);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Reached when the field is absent or inaccessible on this Android version; nothing is
            // replaced.
            Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, e);
        }
    }
}

/*
 * Wraps one private SharedPreferences file with typed static getters and setters, and names the
 * keys the app stores in it. Every call reopens the file by name, getters without a default return
 * the empty string, 0 or false, and each setter commits synchronously. clearPrefs wipes everything
 * except the device id.
 */
package com.valrebex.lock.book.password.secret.subscription;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    /**
     * All accessors go through getPrefs with this name, so every key below shares one file and one
     * namespace.
     */
    private static String SHARED_PREFS_FILE_NAME = "diary_with_lock";
    public static String isFingerLockOn = "isFingerLockOn";

    public static final String IS_FIRST_TIME = "is_first_time";
    public static final String PRF_KEY_ONE_TIME_DONE = "prf_key_one_time_done";
    public static final String PRF_KEY_COUNT_APP_OPENED = "prf_key_count_app_opened";
    public static final String PRF_KEY_COUNT_DIARY_SAVED = "prf_key_count_diary_saved";
    public static final String PRF_KEY_IS_RATTED = "prf_key_is_ratted";
    public static final String PRF_KEY_IS_GOOD_GREAT_RATTED = "prf_key_is__good_grated_ratted";
    public static final String PRF_KEY_SAVE_DIARY_DIALOG_SHOW = "prf_key_save_diary_dialog_show";

    public static final String PLAN_ID = "plan_id";
    public static final String PRICE_YEAR = "price_year";
    public static final String PRICE_WEEK = "price_week";
    public static final String PRICE_MONTH = "price_month";
    public static final String PRICE_MONTH_DISCOUNT = "price_month_discount";
    public static final String IS_AUTO_RENEW_YEAR = "is_auto_renew_year";
    public static final String IS_AUTO_RENEW_WEEK = "is_auto_renew_week";
    public static final String IS_AUTO_RENEW_MONTH = "is_auto_renew_month";
    public static final String IS_AUTO_RENEW_MONTH_DISCOUNT = "is_auto_renew_month_discount";
    public static final String PLANE_PRICE = "plane_price";
    public static final String PURCHASED_PLAN_ID = "purchased_plan_id";
    /**
     * Fallback display strings passed as getString defaults when no price is stored.
     */
    public static final String DEFAULT_PRICE_WEEK = "₹ 99.00";
    public static final String DEFAULT_PRICE_YEAR = "₹ 2100.00";
    public static final String DEFAULT_PRICE_MONTH = "₹ 233.35";

    public static final String TRIAL_ONE_TIME = "trial_one_time";
    /**
     * Boolean set to true by the subscription screens on purchase and read by AdsUtil; an absent
     * key counts the same as false.
     */
    public static final String IS_ADS_REMOVED = "is_ads_removed";
    public static final String SPLASH_AD_DATA = "Ad_data";
    /**
     * An int counter raised by one each time FirstSubActivity is created; read it with getInt,
     * since getLong or getFloat on an int value throws ClassCastException.
     */
    public static final String FEB_COUNTER = "feb_counter";
    /**
     * The only key that clearPrefs carries over a full clear.
     */
    public static final String DEVICE_ID = "device_id";

    // Categories Data
    public static final String CATEGORY_LIST = "category_list";
    public static final String CLICKED_ITEM_LIST = "clicked_item_list";
    public static final String URL_INDEX = "URL_INDEX";
    public static final String ITEM_SIZE = "item_size";

    public static final String AD_INDEX = "ad_index";
    public static final String COINS_COUNT = "coins_count";
    public static final String COUNT = "count";

    public static final String FULL_AD_IMAGE = "full_ad_image";

    public static final String EMAIL = "dummy_email";

    public static final String LANG_CODE = "langCode";
    public static final String SUITJSONDATA = "suitjsondata";

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        return context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // Missing keys read as the empty string; a key holding a non-string value throws
        // ClassCastException instead.
        return prefs.getString(key, "");
    }

    public static String getString(Context context, String key, String defVale) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defVale);
    }

    public static long getLong(Context context, String key, long defVale) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, defVale);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, 0);
    }

    public static int getInt(Context context, String key, int defVale) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, defVale);
    }

    /**
     * Returns 0 for a missing key, so a counter that was never saved starts from 0.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key, boolean defVale) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, defVale);
    }

    /**
     * Missing keys read as false, so an unsaved flag and a flag stored as false look the same
     * here.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, false);
    }

    public static float getFloat(Context context, String key, float defVale) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getFloat(key, defVale);
    }

    public static float getFloat(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getFloat(key, 0);
    }

    public static void save(Context context, String key, String value) {
        // commit writes to disk on the calling thread and returns whether it succeeded; that
        // result is ignored, so a failed write goes unreported.
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * Same boolean write as the boolean save overload, under a different name.
     */
    public static void savePref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void save(Context context, String key, float value) {
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    public static void save(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    /**
     * Java picks the overload from the argument's static type: save(ctx, k, 5) stores an int and
     * save(ctx, k, 5L) stores a long, and the reader must use the matching getter.
     */
    public static void save(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void save(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void removeKey(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }

    public static void clearPrefs(Context context) {
        // Read before the clear; if no id was stored, this is the empty default, which is then
        // saved, so the key exists afterwards.
        String device_id = SharedPrefs.getString(context, SharedPrefs.DEVICE_ID);
        getPrefs(context).edit().clear().commit();
        save(context, SharedPrefs.DEVICE_ID, device_id);
    }

    public static boolean contain(Context context, String key) {
        // True for any stored value, including false or empty, whereas the getters cannot tell a
        // default from a stored value.
        return getPrefs(context).contains(key);
    }
}

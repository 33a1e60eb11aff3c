/*
 * Holds app-wide static state and helpers shared across screens: preference key names, mutable
 * lists and flags, date formatters, dialog builders, permission and settings prompts, a bitmap
 * downscaler and the interstitial ad flow. Every dialog built here takes its style from
 * themeChange, so the saved THEME_NUMBER decides how they look. Ads are gated by isNeedToAdShow,
 * which combines the ISSTARTED flag with the is_ads_removed preference. The gift path runs
 * loadGiftAd, which stores two views and a listener statically and asks loadFBInterstitialAd to
 * prepare an FB interstitial, with a Google fallback on error; a click passes the static
 * loadedAdType to performGiftClick, which shows the ad through openFBGoogleAd and prepares the
 * next one after it closes. The navigation helpers loadFBInterstitial and loadGoogleInterstitial
 * start the next screen and optionally finish the current one around an interstitial.
 */
package com.valrebex.lock.book.password.secret.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.model.AdModel;
import com.valrebex.lock.book.password.secret.model.CategoryModel;
import com.valrebex.lock.book.password.secret.model.SubCatModel;
import com.valrebex.lock.book.password.secret.receiver.DailyReminderReceiver;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All members are static, and static fields are never serialized, so a serialized Share instance
 * carries none of the state declared here.
 */
public class Share implements Serializable {

    /**
     * A non-static inner class holding only a compile-time constant, so Share.KEYNAME.ALBUM_NAME
     * is read without any instance of either class.
     */
    public class KEYNAME {
        public static final String ALBUM_NAME = "album_name";
    }

    /**
     * THEME_NUMBER, read through SharedPrefs in themeChange, shows how these constants act as
     * preference keys; where a constant is used as a key, data is stored under its exact string,
     * spelling included, so changing the value loses what was saved under the old one.
     */
    public static final String PROFILE_IMAGE_PATH = "profile_image_path";
    public static final String IS_LOGIN = "is_login";
    public static final String PIN = "pin";
    public static final String PATTERN = "pattern";
    public static final String IS_PIN = "has_pin";
    public static final String FINGER_PRINT = "finger_print";
    public static final String IS_LINE = "is_line";
    public static final String IS_PATTERN = "has_pattern";
    public static final String LOCK = "lock";
    public static final String THEME_NUMBER = "theme_number";
    public static final String LAST_THEME = "last_theme_number";
    public static final String FIRST_TIME = "first_time";
    public static final String USER_NAME = "username";
    public static final String TEXT_SIZE = "text_size";
    public static final String OLD_OR_NEW_VERSION = "oldornewversion";
    public static final String TEXT_COLOR = "text_color";
    public static final String TEXT_FILE_NAME = "text_file_name";

    public static final String NUMBER = "number";

    public static final String BG = "bg";
    public static final String FONT_INDEX = "font_index";
    public static final String USER_ID = "user_id";

    public static final String EMAIL = "email";
    public static final String BACKUP_ITEM = "backup item";
    public static final String BACKUP_PATTERN = "bacup_pattern";
    public static final String BACKUP_PIN = "bacup_pin";
    public static final String BACKUP_QUESTION = "backup_question";
    public static final String BACKUP_ANSWER = "backup_answer";
    public static final String PHOTO_URL = "photo_email";
    public static final String FREE_TRIAL_DAYS = "free_trial_days";
    public static final String IS_SNOW = "is_snow";
    public static final String LANGUAGE = "language";
    public static final String NIGHT_MODE = "night_mode";

    /**
     * Nothing in this block is saved, so after the process is recreated every flag and list
     * returns to the initial value given here.
     */
    public static boolean securityBack = false;
    public static ArrayList<HashMap<String, String>> albumList = new ArrayList<>();
    public static ArrayList<Bitmap> backGrounds = new ArrayList<>();
    public static ArrayList<String> bgs = new ArrayList<>();
    public static ArrayList<Photo> images = new ArrayList<>();
    /**
     * Filled by initColor in theme order; themeBackgroundColor indexes it with THEME_NUMBER, so
     * until initColor has run the list is empty and that lookup throws.
     */
    public static ArrayList<Integer> colors = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> imageData = new ArrayList<>();
    public static boolean forgotChange = false;
    public static boolean startForgot = false;
    public static boolean isPause = false;
    public static boolean isDestroy = false;
    public static boolean isRemove = false;
    public static boolean isEditMode = false;
    public static boolean globalPause = false;
    public static boolean cameraStart = false;
    public static boolean isAlreadyLock = false;
    public static boolean isFullScreenAd = false;
    public static boolean is_click_more_app = false;
    public static ArrayList<CategoryModel> al_app_center_data = new ArrayList<>();
    /**
     * Stay 0 until assigned; no method in this class sets them.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static final String IS_DIALOG_DONE = "is_dialog_done";
    public static final String IS_LOGIN_ONE_SUB = "login_one_sub";
    public static final String LAST_BACKUP_TIME = "last_backup_time";
    public static final String IS_AUTO_BACKUP = "is_auto_backup";
    public static final String FILE_ID = "file_id";
    public static final String HAS_BACKUP = "is_backuped";
    public static boolean loadAdWhenCameraImage = false;


    public static final String ALL_DAY_REMINDER = "all_day_remind";
    public static final String ALL_DAY_REMINDER_TIME = "all_day_remind_time";

    public static boolean isOpenSettingsDial = false;
    /**
     * Starts true; the FB gift listener's onAdClicked and both settings prompts clear it before
     * the user leaves the app.
     */
    public static boolean isAppOpenAdShow = true;


    public static ArrayList<AdModel> al_ad_data = new ArrayList<>();

    /**
     * Set true by performGiftClick just before a gift ad is shown, and back to false by the
     * dismiss and close listeners further down.
     */
    public static boolean isInertialShow = false;
    /**
     * While false, isNeedToAdShow returns false whatever the ads preference holds.
     */
    public static boolean ISSTARTED = true;
    public static boolean isFromGallery = false;

    public static ArrayList<String> selected_image_list = new ArrayList<>();


    public static int position = 0;
    public static ArrayList<CategoryModel> al_app_center_home_data = new ArrayList<>();
    public static ArrayList<File> al_ad_full_image_from_storage = new ArrayList<>();
    public static ArrayList<AdModel> al_ad_full_image_from_api = new ArrayList<>();
    public static String content;
    public static ArrayList<String> al_ad_full_image_name = new ArrayList<>();
    public static ArrayList<SubCatModel> more_apps_data = new ArrayList<>();


    public static boolean is_button_click = false;
    public static int AD_index = 0;
    public static String ntv_inglink;
    public static String ntv_img;
    public static String title;

    public static ArrayList<String> al_ad_package_name = new ArrayList<>();
    public static ArrayList<AdModel> full_ad = new ArrayList<>();

    public static CalendarDay calendarDay;

    /**
     * Takes a Unicode code point, not a UTF-16 char: a code point above 0xFFFF becomes a two-char
     * surrogate pair, and an invalid code point makes Character.toChars throw
     * IllegalArgumentException.
     */
    public static String getEmojiByUnicode(int i) {
        return new String(Character.toChars(i));
    }

    public static ArrayList<Diary> singleDayDiaryList = new ArrayList<>();
    public static ArrayList<Diary> yearDiary = new ArrayList<>();

    /**
     * Epoch milliseconds of the Date the calendar library returns for that day; a null argument
     * throws NullPointerException.
     */
    public static long getTimeInLong(CalendarDay calendarDay1) {
        return calendarDay1.getDate().getTime();
    }


    /**
     * The only button has a null listener, so OK just closes the dialog; setCancelable(false)
     * blocks back and outside taps, which leaves OK as the one way out.
     */
    public static void showAlert(Activity activity, String alertTitle, String message) {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(activity, Share.themeChange(activity));
        alert_box.setTitle(alertTitle);
        alert_box.setMessage(message);
        alert_box.setPositiveButton(activity.getResources().getString(R.string.ok), null);
        alert_box.setCancelable(false);
        alert_box.show();
    }

    /**
     * The fixed request code 0 and the same receiver intent give a matching PendingIntent on each
     * call, and AlarmManager replaces an alarm already set for that PendingIntent, so calling
     * again moves the daily reminder instead of adding a second one.
     */
    public static void scheduleRepeatingRTCNotification(Context context, int minutes, int hours) {
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, DailyReminderReceiver.class), 0);


        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); // Holds a reference to the system's AlarmManager
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Hour and minute are placed on today's date with seconds fixed at 1; the milliseconds
        // stay as read from the clock.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 1);


        // If it is 22:00 and the reminder is for 21:30, today's 21:30:01 is already past, so the
        // first alarm moves to tomorrow; a past start time would otherwise make the repeating
        // alarm fire right away.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }
        if (mgr != null) {
            // RTC_WAKEUP fires on wall-clock time and wakes the device; 24 * 60 * 60 * 1000 is
            // 86,400,000 ms, one day between repeats.
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, pIntent);
        }

    }

    /**
     * Appends 16 colors, color1 to color6 and then color11 to color20, so list index equals theme
     * number, e.g. THEME_NUMBER 6 maps to color11. A second call appends 16 more, giving 32
     * entries, though indexes 0 to 15 keep the same colors.
     */
    public static void initColor(Context context) {
        colors.add(context.getResources().getColor(R.color.color1));
        colors.add(context.getResources().getColor(R.color.color2));
        colors.add(context.getResources().getColor(R.color.color3));
        colors.add(context.getResources().getColor(R.color.color4));
        colors.add(context.getResources().getColor(R.color.color5));
        colors.add(context.getResources().getColor(R.color.color6));
        colors.add(context.getResources().getColor(R.color.color11));
        colors.add(context.getResources().getColor(R.color.color12));
        colors.add(context.getResources().getColor(R.color.color13));
        colors.add(context.getResources().getColor(R.color.color14));
        colors.add(context.getResources().getColor(R.color.color15));
        colors.add(context.getResources().getColor(R.color.color16));
        colors.add(context.getResources().getColor(R.color.color17));
        colors.add(context.getResources().getColor(R.color.color18));
        colors.add(context.getResources().getColor(R.color.color19));
        colors.add(context.getResources().getColor(R.color.color20));

    }

    /**
     * Pattern "d" gives the day of month with no leading zero, so the fifth gives "5"; every call
     * also logs the raw timestamp at error level.
     */
    public static String getOnlyDate(long date) {
        Log.e("TAG-->>>>> ", "getOnlyDate: ==>>> " + date);
        return (String) DateFormat.format("d", date);
    }

    public static String getOnlyYear(long date) {
        return (String) DateFormat.format("yyyy", date);
    }

    /**
     * "hh" is a two-digit 12-hour clock, so 21:05 comes out as "09:05" followed by the default
     * locale's PM marker.
     */
    public static String getOnlyTimeWithAMPM(long time) {
        return (String) DateFormat.format("hh:mm a", time);
    }

    /**
     * Locale.US keeps the month name in English even after changeLocale switches the default
     * locale, unlike the android DateFormat helpers above, which follow the current default.
     */
    public static String getMonthName(long date) {
        return new SimpleDateFormat("MMMM", Locale.US).format(date);
    }

    /**
     * Gives an abbreviated weekday, a comma, the day with no leading zero, an abbreviated month
     * and a four-digit year, always in English.
     */
    public static String getAllImagesFormat(long date) {
        return new SimpleDateFormat("E, d MMM yyyy", Locale.US).format(date);
    }

    /**
     * Day and month are zero-padded and day comes first, with US digits whatever the default
     * locale is.
     */
    public static String getDate(long date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    /**
     * Relies on initColor having filled colors; a theme number past the end of the list throws
     * IndexOutOfBoundsException, whereas themeChange falls back to 0.
     */
    public static int themeBackgroundColor(Context context) {
        return colors.get(SharedPrefs.getInt(context, THEME_NUMBER));
    }

    /**
     * Maps theme number n in 0 to 15 to DialogTheme n+1, e.g. 4 gives DialogTheme5; any other
     * value returns 0, which dialog constructors take as the default dialog theme.
     */
    public static int themeChange(Context context) {
        int theme = SharedPrefs.getInt(context, THEME_NUMBER);
        switch (theme) {
            case 0:
                return R.style.DialogTheme1;
            case 1:
                return R.style.DialogTheme2;
            case 2:
                return R.style.DialogTheme3;
            case 3:
                return R.style.DialogTheme4;
            case 4:
                return R.style.DialogTheme5;
            case 5:
                return R.style.DialogTheme6;
            case 6:
                return R.style.DialogTheme7;
            case 7:
                return R.style.DialogTheme8;
            case 8:
                return R.style.DialogTheme9;
            case 9:
                return R.style.DialogTheme10;
            case 10:
                return R.style.DialogTheme11;
            case 11:
                return R.style.DialogTheme12;
            case 12:
                return R.style.DialogTheme13;
            case 13:
                return R.style.DialogTheme14;
            case 14:
                return R.style.DialogTheme15;
            case 15:
                return R.style.DialogTheme16;
            default:
                return 0;
        }
    }

    /**
     * Asks for just the most recent task; when its top activity comes from another package the
     * result is true, and an empty task list gives false.
     */
    public static boolean isApplicationSentToBackground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only on API 18 or above when MemoryUtil reports free storage. Below API 18 it
     * returns false without checking or showing anything; on low storage it shows the dialog and
     * returns false at once, before the user answers.
     */
    public static boolean showMemoryAlert(final Context context) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {


            if (!MemoryUtil.isFreeStorageAvailable()) {


                new AlertDialog.Builder(context, Share.themeChange(context))
                        .setTitle("Not Enough Space")
                        .setMessage("Sorry your device memory have not enough space to perform any task. Please free up some storage space.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Both buttons clear the flag, so isOpenSettingsDial is true only
                                // while this dialog is on screen.
                                isOpenSettingsDial = false;

                                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                // startActivity from a context that is not an Activity requires
                                // FLAG_ACTIVITY_NEW_TASK, and context here can be any Context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isOpenSettingsDial = false;

                                // Cancel re-runs the whole check, so while storage stays low the
                                // dialog comes straight back and cannot be dismissed for good;
                                // once space is free the call returns true and shows nothing.
                                showMemoryAlert(context);
                            }
                        })
                        .setCancelable(false)
                        .create().show();
                // Set after show() returns and before either button can run, so the clear in the
                // button handlers always comes later.
                isOpenSettingsDial = true;
                return false;
            }

            return true;
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 0 is no hide flags. This toggles, so the keyboard closes if it is already open.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Both conversions take the same arguments, so the day name is derived from, and joined to,
     * the same dd/MM/yyyy text; the formatter handed to CommonUtils has no explicit locale and
     * follows the current default.
     */
    public static String getFullDateWithDay(Context context, Long dateLng) {

        SimpleDateFormat DateFor = new SimpleDateFormat("dd/MM/yyyy");
        String stringDate = CommonUtils.convertMilliSecondsToFormattedDate(String.valueOf(dateLng), "dd/MM/yyyy", DateFor);
        String dayOfTheWeek = CommonUtils.getDayOfWeek(context, stringDate);
        String date = CommonUtils.convertMilliSecondsToFormattedDate(String.valueOf(dateLng), "dd/MM/yyyy", DateFor);
        return dayOfTheWeek + ", " + date;
    }

    public static String getDayOfWeek(Context context, long timeinmili) {

        SimpleDateFormat DateFor = new SimpleDateFormat("dd/MM/yyyy");
        String stringDate = CommonUtils.convertMilliSecondsToFormattedDate(String.valueOf(timeinmili), "dd/MM/yyyy", DateFor);
        return CommonUtils.getDayOfWeek(context, stringDate);
    }

    /**
     * A freshly built dialog is not yet showing, so the else branch shows it at once; callers get
     * a dialog that is already on screen and must dismiss it themselves. An exception from show()
     * is only printed, and the dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, Share.themeChange(context));

        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                createProgressDialog(context);
            } else {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Window and content setup runs after show(); the transparent background lets
        // progress_dialog_layout draw without the theme's frame, and setContentView replaces the
        // default progress views.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setProgressDrawable(new ColorDrawable(Color.parseColor("#E45E46")));
        progressDialog.setContentView(R.layout.progress_dialog_layout);
        return progressDialog;
    }

    /**
     * Returns the dialog unshown, unlike createProgressDialog, so the caller must call show() and
     * later dismiss().
     */
    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context, Share.themeChange(context));
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    public static void loadAdsBanner(Activity activity, final AdView adView) {
        // Loads unless is_ads_removed is stored and true; unlike isNeedToAdShow this check ignores
        // ISSTARTED, so the banner can load while that flag is false.
        if (SharedPrefs.contain(activity, "is_ads_removed") ? !SharedPrefs.getBoolean(activity, "is_ads_removed") : true) {
            try {
                // Devices listed here by ID get test ads for this request; an exception from
                // building or loading is printed and leaves the view as it was.
                adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("E1691DF07D2BAA3BBC446A05C0D3C382")
                        .addTestDevice("41C7500B51539A9F5CB0AD3B3A41AD16")
                        .addTestDevice("646FBA6DCE0A2D59552E7E72610DE593")
                        .addTestDevice("51DA1E0EF04EE367C6F04190042028AC")
                        .addTestDevice("F9701196F3115D65D5AFA961BDCE26EE")
                        .addTestDevice("FB18274CE95D76AD79CBA10F7B5EB865")
                        .addTestDevice("DA56B91EA3FE633E629FC72947269D6C")
                        .addTestDevice("A7AECF43063412B5CCA58A5432CBB0FA")
                        .addTestDevice("786649AFBC9C50DABDBB1EF6A20E9DAA")
                        .addTestDevice("2933DBE94C1A1995A585E3CFD633477E")
                        .addTestDevice("A359B2FA4882EE48CF647EB30D26E2D3")
                        .addTestDevice("BE141496BC4055E2E7FB626069B35953")
                        .addTestDevice("74787213CBDC03CEFED445EF306E7E85")
                        .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                        .addTestDevice("E5C66857DC9A61C466D570475B2E8A23")
                        .addTestDevice("399E196F9A4DF7D3C04C6B894470453E")
                        .addTestDevice("AC17DF86093EDE2F327F3061ED385AEF")
                        .addTestDevice("8681FBA75C1D70011FED35F833588AAA")
                        .addTestDevice("CF1C7A56F28447E37333F91589A9E56A")
                        .addTestDevice("517048997101BE4535828AC2360582C2")
                        .addTestDevice("8B3A16A31B8D393817AD36D20B3EE170")
                        .addTestDevice("08D163B23DF97F47322410A437FB763F")
                        .addTestDevice("F73FBEC01993C68054007761F556A05E")
                        .addTestDevice("CE4BF08FF7DD10A9C36F2F98AC55C13F")
                        .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                        .addTestDevice("DDC422D88ACF61BD81E9295F24402181")
                        .addTestDevice("B06AFB9BDE24C387721D9143CC3ECEF3")
                        .addTestDevice("E1691DF07D2BAA3BBC446A05C0D3C382")
                        .addTestDevice("358595BBB48D52E22049363A304A2687")
                        .addTestDevice("56A97CB92682EF8B74475A240BF15B5D")
                        .addTestDevice("744175DDDACBD6BD8DE72ECE8301F456")
                        .addTestDevice("4270DA34449208A1686EDC6451FA7644")
                        .addTestDevice("E50A16CD2EB4B309989A8972410F2E32")
                        .addTestDevice("EB6C21B43F6B6D2BA0CF6AB3D7E36393")
                        .addTestDevice("D076D8974630219EB7C2391EFB7AF295")
                        .addTestDevice("E3D6D58333A577D9186EE64FCF68C4DC")
                        .addTestDevice("EFEE6EB5088F4D3F91EEC2CE4E4A1E05").build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    // A failed load sets the banner to GONE so it frees its layout space; a later
                    // successful load makes it VISIBLE again.
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public interface OnAdClickListener {
        void onAdClick(View v, String adNetWorkType);
    }

    /**
     * When ads are off, or on with no FB interstitial loaded, it navigates at once: it starts the
     * intent if one is given, then finishes if asked. When ads are on and the FB interstitial is
     * loaded, it shows "Loading..." for one second, dismisses it, navigates the same way and
     * shows the ad over the screen it went to.
     */
    public static void loadFBInterstitial(final Activity activity, final Intent intent, final boolean finish) {
        // The dialog is built on every call, even on the branch that navigates at once and never
        // shows it.
        final Dialog progressDialog = Share.showProgress(activity, "Loading...");

        try {
            if (isNeedToAdShow(activity) && MainApplication.getInstance().isLoadedfnad()) {
                    // Skips show() on an activity that is finishing, whose window may be torn down
                    // before the dialog could attach.
                    if (!activity.isFinishing())
                        progressDialog.show();

                    // new Handler() binds to the calling thread's Looper, so this must run on a
                    // thread that has one, in practice the main thread, where the delayed runnable
                    // also runs.
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The activity may finish during the one-second wait, so the dismiss
                            // is guarded the same way as the show.
                            if (!activity.isFinishing()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            if (intent != null) {
                                activity.startActivity(intent);
                            }
                            if (finish) {
                                activity.finish();
                            }
                            MainApplication.getInstance().requestNewInterstitialfb();
                        }
                    };
                    handler.postDelayed(runnable, 1000);
            } else {
                if (intent != null) {
                    activity.startActivity(intent);
                }
                if (finish) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once with the current loadedAdType: "FB" when an FB interstitial is already
     * loaded, otherwise whatever the field held before, because the fresh ad is only requested
     * here and its listener updates loadedAdType later. Callers that act later must read the field
     * again, as loadGiftAd's click listener does.
     */
    public static String loadFBInterstitialAd(final ImageView imageView, final ImageView adView) {
        if (MainApplication.getInstance().mInterstitialAdfb.isAdLoaded()) {
            loadedAdType = "FB";
            imageView.setVisibility(View.VISIBLE);
        } else {
            // The old ad's listener is detached before the references are dropped, so its
            // callbacks no longer touch these views; LoadAdsFb must leave a new non-null
            // mInterstitialAdfb, because a listener is set on it right after.
            MainApplication.getInstance().mInterstitialAdfb.setAdListener(null);
            MainApplication.getInstance().mInterstitialAdfb = null;
            MainApplication.getInstance().ins_adRequest = null;
            MainApplication.getInstance().LoadAdsFb();
            MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("Gift Ads", "FB onInterstitialDisplayed");
                    // Both views hide while the ad covers the screen; they reappear only when a
                    // later load succeeds.
                    adView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    isInertialShow = false;
                    Log.e("Gift Ads", "FB onInterstitialDismissed");
                    // loadedAdType is reset first so that, if the re-entered call finds no loaded
                    // ad, it returns "" rather than a stale "FB".
                    loadedAdType = "";
                    adView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    loadedAdType = loadFBInterstitialAd(imageView, adView);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Gift Ads", "FB onError");
                    adView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    // On an FB error it falls back to a Google interstitial, while ads are still shown.
                    if (isNeedToAdShow(imageView.getContext()))
                        loadedAdType = loadGoogleInterstitialAd(imageView, adView);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("Gift Ads", "FB onAdLoaded");
                    // The gift becomes usable here: loadedAdType turns "FB" and the gift view is
                    // shown.
                    loadedAdType = "FB";


                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("Gift Ads", "FB onAdClicked");
                    // Clears the same flag the settings prompts clear before the user leaves the
                    // app.
                    isAppOpenAdShow = false;
                    loadedAdType = "";
                    adView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                }

                @Override
                public void onLoggingImpression(Ad ad) {


                }
            });
        }
        return loadedAdType;
    }


    /**
     * Mirrors loadFBInterstitialAd for the Google interstitial: reports "Google" at once when
     * loaded, else rebuilds through LoadAds and lets the listener set loadedAdType later. It is
     * reached from the FB listener's onError, so a Google ad then takes over as the gift source.
     */
    public static String loadGoogleInterstitialAd(final ImageView imageView, final ImageView adView) {
        if (MainApplication.getInstance().mInterstitialAd.isLoaded()) {
            Log.e("Gift Ads", "Google isLoaded");
            loadedAdType = "Google";

            imageView.setVisibility(View.VISIBLE);
        } else {
            // Same order as the FB path: detach, drop the ad and its request, rebuild; LoadAds
            // must leave a non-null mInterstitialAd for the next line.
            MainApplication.getInstance().mInterstitialAd.setAdListener(null);
            MainApplication.getInstance().mInterstitialAd = null;
            MainApplication.getInstance().ins_adRequest = null;
            MainApplication.getInstance().LoadAds();
            MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("Gift Ads", "Google onAdLoaded");
                    loadedAdType = "Google";


                    imageView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e("Gift Ads", "Google onAdFailedToLoad");
                    loadedAdType = "";
                    imageView.setVisibility(View.GONE);
                    // A failed load starts the whole reload again, until ads are removed (then
                    // LoadAds creates no ad to reload).
                    if (isNeedToAdShow(imageView.getContext()))
                        loadGoogleInterstitialAd(imageView, adView);
                }
            });
        }
        return loadedAdType;
    }

    /**
     * Builds but does not show the dialog. content must be non-null, since equals is called on it,
     * and "" hides the text view; the dialog is not cancelable, so only dismiss() closes it.
     */
    public static Dialog showProgress(Context context, String content) {
        Dialog dialog = new Dialog(context, Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        dialog.setContentView(v);
        TextView txt = (TextView) v.findViewById(R.id.text);
        if (content.equals("")) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setText(content);
        }
        dialog.setCancelable(false);
        return dialog;
    }


    /**
     * Only reports whether both storage permissions are granted; nothing is requested here, so on
     * false the asking is left to the caller.
     */
    public static Boolean RestartApp(Activity activity) {
        if (checkAndRequestPermissions(activity)) {
            return true;
        } else {
            return false;
        }
    }


    private static boolean checkAndRequestPermissions(Activity activity) {
        int externalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int externalStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both checks must return PERMISSION_GRANTED; either one denied makes the result false.
        return externalStorage == PackageManager.PERMISSION_GRANTED
                && externalStoragePermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * OK sends the user to this app's details page in system settings, where a permission can
     * still be granted once the runtime prompt no longer appears; Cancel just closes the dialog.
     */
    public static void dontAskAgain(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, Share.themeChange(context)).setTitle("Permissions Required")
                .setMessage("Please allow permission for storage").setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isAppOpenAdShow = false;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package: URI selects this app's own details page.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // NEW_TASK is needed because context need not be an Activity; NO_HISTORY
                        // and EXCLUDE_FROM_RECENTS keep the settings page off the back stack and
                        // out of recents once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same flow as dontAskAgain, with the caller's message in place of the fixed storage text.
     */
    public static void dontAskAgainCamera(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, Share.themeChange(context)).setTitle("Permissions Required")
                .setMessage(message).setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isAppOpenAdShow = false;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the file-system path from MediaStore's DATA column, not only a name. The result is
     * null when the resolver gives no cursor or the cursor has no rows; only the first row is
     * read, and finally closes the cursor on every path.
     */
    public static String getFileName(final Context context, final Uri uri) {
        final String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
        String fileName = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        return fileName;
    }

    /**
     * False while ISSTARTED is false; otherwise true when is_ads_removed was never stored, and the
     * negation of the stored value when it was.
     */
    public static boolean isNeedToAdShow(Context context) {
        if (ISSTARTED) {
            return !SharedPrefs.contain(context, "is_ads_removed") ? true : !SharedPrefs.getBoolean(context, "is_ads_removed");
        } else {
            return false;
        }
    }

    public static ArrayList<String> selected_temp_images = new ArrayList<>();
    public static ArrayList<String> selected_folder_album_image = new ArrayList<>();

    public static int SUB_FRAME_NO = 9;

    /**
     * Decodes in two passes, one to read the size and one to decode at a power-of-two sample size;
     * any exception, such as a file that cannot be opened, gives null.
     */
    public static Bitmap ScaleBitmapFile(File f) {
        Bitmap bmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixels are allocated and outWidth and outHeight
            // report the source image's own size.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            FileInputStream stream = new FileInputStream(f);
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();

            // Halving stops before either side would drop below 75 px. Example: 1200x800 halves to
            // 600x400, 300x200 and 150x100, giving scale 8; one more halving would make the height
            // 50, so the loop breaks.
            int REQUIRED_SIZE = 75;

            //Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second pass decodes real pixels at 1/scale of each side; a stream that cannot be
            // decoded makes decodeStream return null, which is passed back as is.
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            bmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
        } catch (Exception e) {
            return null;
        }
        return bmap;
    }


    public static boolean isFromEditorBGImages = false;
    /**
     * Set by loadGiftAd and read by performGiftClick(String), which does nothing while either view
     * is null.
     */
    static ImageView giftMoreAppView, giftBlastView;
    static OnItemClickListener giftItemClickListener;
    public static boolean splashentry = false;
    /**
     * The result handed back by performGiftClick; listeners set it true when a gift ad is
     * dismissed or closed and false when a new one loads.
     */
    static boolean giftAdShown = false;
    /**
     * "" means no gift ad is ready, otherwise "FB" or "Google"; written by the load methods and
     * their listeners, and read by the gift click listener at click time.
     */
    static String loadedAdType = "";

    /**
     * Receives the clicked gift view and the network string, "FB", "Google" or "" when none is
     * loaded.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, String AdNetType);
    }

    /**
     * An empty language returns without changing anything. Otherwise both the JVM default locale
     * and this context's resources switch; views already inflated keep their text, and only later
     * resource lookups see the new locale.
     */
    public static void changeLocale(String lang, Context context) {
        Log.e("lang", "changeLocale: language-->" + lang);
        if (lang.equalsIgnoreCase("")) {
            return;
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }


    /**
     * The imageView and adView arguments are not used: the views come from iv_more_app and
     * iv_blast in the activity's layout, which must contain both, or the calls on imageView1
     * throw.
     */
    public static String loadGiftAd(Activity activity, Boolean shouldLoad, ImageView imageView, ImageView adView, OnItemClickListener itemClickListener) {
        Log.e("tag", "loadGiftAd: load addd");
        final ImageView imageView1 = (ImageView) activity.findViewById(R.id.iv_more_app);
        final ImageView adView1 = (ImageView) activity.findViewById(R.id.iv_blast);
        giftMoreAppView = imageView1;
        giftBlastView = adView1;
        giftItemClickListener = itemClickListener;
        // The gift view is hidden until an ad is ready, while its frame animation starts now, so
        // it is already running when the view is shown.
        if (isNeedToAdShow(activity) && shouldLoad) {
            imageView1.setVisibility(View.GONE);
            imageView1.setBackgroundResource(R.drawable.animation_list_filling);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView1.getBackground();
            frameAnimation.start();
            loadedAdType = loadFBInterstitialAd(imageView1, adView1);


        }
        // Registered even when no ad was requested; because it reads the static loadedAdType at
        // click time, a load that finishes after this method returned still reaches the listener.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftItemClickListener.onItemClick(v, loadedAdType);
            }
        });
        return loadedAdType;
    }


    /**
     * A null or empty adType shows nothing and just returns the giftAdShown value left by earlier
     * ads.
     */
    public static boolean performGiftClick(Activity activity, String adType) {
        Log.e("Gift Ads", "performGiftClick mLoadedAdType ==> " + adType);
        if (adType != null && !adType.equals("")) {
            isInertialShow = true;
            giftAdShown = openFBGoogleAd(activity, adType, giftMoreAppView, giftBlastView);
        }
        return giftAdShown;
    }

    /**
     * Same as the Activity form without the one-second Loading dialog; it also needs loadGiftAd to
     * have stored both views, and any exception is dropped so the previous giftAdShown is
     * returned.
     */
    public static boolean performGiftClick(String adType) {
        try {
            Log.e("Gift Ads", "performGiftClick mLoadedAdType ==> " + adType);
            if (adType != null && !adType.equals("") && giftMoreAppView != null && giftBlastView != null) {
                isInertialShow = true;
                giftAdShown = openFBGoogleAd(adType, giftMoreAppView, giftBlastView);
            }
        } catch (Exception e) {
        }
        return giftAdShown;
    }

    /**
     * The FB branch defers all work by one second, and the Google branch only attaches a listener,
     * so the boolean returned is the giftAdShown value from before this call; the listeners update
     * it later.
     */
    private static boolean openFBGoogleAd(Activity activity, String adType, ImageView imageView1, ImageView adView1) {
        if (adType != null && !adType.equals("")) {
            if (adType.equals("FB")) {
                final Dialog progressDialog = Share.showProgress(activity, "Loading...");
                if (!activity.isFinishing())
                    progressDialog.show();
                new Handler().postDelayed(() -> {

                    if (!activity.isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // The request runs only after the dialog is gone; when it returns false, both
                    // gift views are hidden and no listener is attached.
                    if (MainApplication.getInstance().requestNewInterstitialfb()) {
                        MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                Log.e("Gift Ads", "FB onInterstitialDisplayed");
                                imageView1.setVisibility(View.GONE);
                                adView1.setVisibility(View.GONE);
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                isInertialShow = false;
                                Log.e("Gift Ads", "FB onInterstitialDismissed");
                                giftAdShown = true;
                                imageView1.setVisibility(View.GONE);
                                adView1.setVisibility(View.GONE);
                                // After a dismissal or an error, loadFBInterstitialAd starts
                                // preparing the next gift ad with the same views.
                                loadFBInterstitialAd(imageView1, adView1);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e("Gift Ads", "FB onError");
                                imageView1.setVisibility(View.GONE);
                                adView1.setVisibility(View.GONE);
                                loadFBInterstitialAd(imageView1, adView1);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.e("Gift Ads", "FB onAdLoaded");
                                giftAdShown = false;
                                imageView1.setVisibility(View.GONE);
                                adView1.setVisibility(View.GONE);

                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.e("Gift Ads", "FB onAdClicked");
                                imageView1.setVisibility(View.GONE);
                                adView1.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                    } else {
                        imageView1.setVisibility(View.GONE);
                        adView1.setVisibility(View.GONE);
                    }

                }, 1000);

            } else if (adType.equals("Google")) {
                // No Loading dialog or delay on this branch; a Google close also reloads through
                // loadFBInterstitialAd, so the next gift is prepared from FB first again.
                if (MainApplication.getInstance().requestNewInterstitial()) {
                    MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e("Gift Ads", "Google onAdLoaded");
                            giftAdShown = false;
                            imageView1.setVisibility(View.GONE);
                            adView1.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            Log.e("Gift Ads", "Google onAdFailedToLoad");
                            imageView1.setVisibility(View.GONE);
                            adView1.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            isInertialShow = false;
                            Log.e("Gift Ads", "Google onAdClosed");
                            giftAdShown = true;
                            imageView1.setVisibility(View.GONE);
                            adView1.setVisibility(View.GONE);
                            loadFBInterstitialAd(imageView1, adView1);
                        }
                    });
                } else {
                    Log.e("Gift Ads", "Google requestNewInterstitial else");
                    imageView1.setVisibility(View.GONE);
                    adView1.setVisibility(View.GONE);
                }
            }
        }
        return giftAdShown;
    }

    /**
     * Same listener wiring as the Activity form, run at once with no dialog or delay; any
     * exception is swallowed and the earlier giftAdShown is returned.
     */
    private static boolean openFBGoogleAd(String adType, ImageView imageView1, ImageView adView1) {
        try {
            if (imageView1 != null && adView1 != null && adType != null && !adType.equals("")) {
                if (adType.equals("FB")) {
                    if (MainApplication.getInstance().requestNewInterstitialfb()) {
                        MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                Log.e("Gift Ads", "FB onInterstitialDisplayed");
                                adView1.setVisibility(View.GONE);
                                imageView1.setVisibility(View.GONE);
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                isInertialShow = false;
                                Log.e("Gift Ads", "FB onInterstitialDismissed");
                                giftAdShown = true;
                                adView1.setVisibility(View.GONE);
                                imageView1.setVisibility(View.GONE);
                                loadFBInterstitialAd(imageView1, adView1);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e("Gift Ads", "FB onError");
                                adView1.setVisibility(View.GONE);
                                imageView1.setVisibility(View.GONE);
                                loadFBInterstitialAd(imageView1, adView1);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.e("Gift Ads", "FB onAdLoaded");
                                giftAdShown = false;
                                adView1.setVisibility(View.GONE);
                                imageView1.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.e("Gift Ads", "FB onAdClicked");
                                adView1.setVisibility(View.GONE);
                                imageView1.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                    } else {
                        adView1.setVisibility(View.GONE);
                        imageView1.setVisibility(View.GONE);
                    }
                } else if (adType.equals("Google")) {
                    if (MainApplication.getInstance().requestNewInterstitial()) {
                        MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                Log.e("Gift Ads", "Google onAdLoaded");
                                giftAdShown = false;
                                adView1.setVisibility(View.GONE);
                                imageView1.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                Log.e("Gift Ads", "Google onAdFailedToLoad");
                                adView1.setVisibility(View.GONE);
                                imageView1.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                isInertialShow = false;
                                Log.e("Gift Ads", "Google onAdClosed");
                                giftAdShown = true;
                                adView1.setVisibility(View.GONE);
                                imageView1.setVisibility(View.GONE);
                                loadFBInterstitialAd(imageView1, adView1);
                            }
                        });
                    } else {
                        Log.e("Gift Ads", "Google requestNewInterstitial else");
                        adView1.setVisibility(View.GONE);
                        imageView1.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
        return giftAdShown;
    }

    /**
     * Uses FB when requestNewInterstitialfb returns true and otherwise goes straight to
     * loadGoogleInterstitial. With FB, navigation waits for the ad to be dismissed; an FB error
     * dismisses the dialog and hands the same intent and finish flag to the Google path.
     */
    static private void openFBAd(Activity activity, Intent intent, boolean finish, Dialog progressDialog) {

        if (!MainApplication.getInstance().requestNewInterstitialfb()) {
            loadGoogleInterstitial(activity, intent, finish);
        } else {
            MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // The listener is detached and the ad dropped before LoadAdsFb builds a new
                    // one, so no later callback from the old ad can navigate a second time.
                    MainApplication.getInstance().mInterstitialAdfb.setAdListener(null);
                    MainApplication.getInstance().mInterstitialAdfb = null;
                    MainApplication.getInstance().LoadAdsFb();
                    Log.e("loadFBInterstitial", "onInterstitialDismissed");
                    if (!activity.isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                    if (finish) {
                        activity.finish();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("loadFBInterstitial", "onError");
                    if (!activity.isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    loadGoogleInterstitial(activity, intent, finish);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("loadFBInterstitial", "onAdLoaded");

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


        }
    }

    /**
     * When requestNewInterstitial returns false it navigates at once; otherwise starting the
     * intent and finishing wait for onAdClosed. Exceptions are printed and swallowed.
     */
    public static void loadGoogleInterstitial(final Activity activity, final Intent intent, final boolean finish) {
        try {
            if (!MainApplication.getInstance().requestNewInterstitial()) {
                if (intent != null) {
                    activity.startActivity(intent);
                }
                if (finish) {
                    activity.finish();
                }
            } else {
                MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        isInertialShow = false;
                        // The closed ad is detached and dropped, together with its request, and
                        // LoadAds runs before the intent starts.
                        MainApplication.getInstance().mInterstitialAd.setAdListener(null);
                        MainApplication.getInstance().mInterstitialAd = null;
                        MainApplication.getInstance().ins_adRequest = null;
                        MainApplication.getInstance().LoadAds();
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                        if (finish) {
                            activity.finish();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Runs the diary settings screen, where each row edits or toggles a preference kept through
 * SharedPrefs and the screen redraws itself from the stored values. init copies the stored state
 * into the views. onClick sends every row tap to a dialog, another screen or an in-place toggle,
 * and applyColor repaints the toolbar, status bar and swatches from the stored theme number.
 * Public static flags keep a second dialog or screen from opening while one is pending, and
 * callbacks or onResume set them back. onPause and onResume share Share.globalPause, so coming
 * back from the background can send the user to the PIN, pattern or fingerprint screen before the
 * settings show again.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.fragment.FontSizeFragment;
import com.valrebex.lock.book.password.secret.fragment.LanguagesFragment;
import com.valrebex.lock.book.password.secret.fragment.ThemeDialogFragment;
import com.valrebex.lock.book.password.secret.lock.pinlock.fragments.LockScreenFragment;
import com.valrebex.lock.book.password.secret.receiver.DailyReminderReceiver;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.Calendar;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, ThemeDialogFragment.ChangeTheme, BillingProcessor.IBillingHandler {

    /**
     * Re-entry guards shared by all instances: a row sets its flag to false before it opens a
     * dialog or screen, so a quick second tap does nothing until the flag is true again.
     * onChangeTheme restores theme, onResume restores bg and pin, and the lock-removal dialog
     * restores pin on yes, no and dismiss.
     */
    public static boolean theme = true, bg = true, fontcolor = true, fontsize = true, lines = true, pin = true;
    private static final String TAG = "SettingActivity";
    private ConstraintLayout mToolbar, mClTheme, mClChangeBg, mClNightMode, mClSnowFall, mClFontColor, mClFontSize, mClLines, mClLang,
            mClDailyRemind, mClCustomRemind;

    private ImageView mIvBack, mIvNightMode, mIvSnowFall, mIvLines;

    private CardView mCvTheme, mCvFontColor;

    private TextView mTvTheme, mTvChangeBG, mTvNightMode, mTvSnowFall, mTvFontColor, mTvFontSize, mTvLines, mTvLang, mTvDailyRemind,
            mTvCustomRemind, mTvFontSizeShow, mTvLangShow, mTvReminderTimeShow, mTvTitle;

    /**
     * Handles the ad-removal purchase; onActivityResult offers every result to it before the
     * activity's own handling.
     */
    private BillingProcessor billingProcessor;
    private String ProductKey = "";
    private String LicenseKey = "";

    /**
     * Holds the last theme index picked here; applyColor reads the stored theme_number, not this
     * field.
     */
    private int themeNumber = 0;

    /**
     * Set to this activity in the constructor and used wherever a Context or an Activity is
     * needed, including the casts to Activity.
     */
    private Context context;

    /**
     * Progress dialog shown while a purchase starts; each path that might leave it open dismisses
     * it only when it is non-null and showing.
     */
    private ProgressDialog upgradeDialog;

    private ImageView iv_more_app,iv_blast;
    private String mLoadedAdType = "";
    /**
     * Passed with the two image views to Share.loadGiftAd on every resume; a gift click replaces
     * it with the result of Share.performGiftClick.
     */
    Boolean giftAdEnabled = true;

    public SettingActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up each view by id and writes
        // stored values into it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        init();
        // The billing processor is set up after the views exist; ProductKey, which purchaseItem
        // uses, is read from resources once it has been initialized.
        billingProcessor = new BillingProcessor(context, LicenseKey, this);
        billingProcessor.initialize();

        ProductKey = getString(R.string.ads_product_key);
        LicenseKey = getString(R.string.licenseKey);
    }

    /**
     * Binds the views and listeners, then mirrors the stored preferences into them. Night mode
     * disables the theme row and dims it to alpha 0.5 because the theme is fixed while it is on.
     * The snow and line flags pick switch or check icons, and the font size, language name and
     * reminder time are filled from their keys.
     */
    private void init() {
        findIDs();
        initListner();

        themeNumber = SharedPrefs.getInt(context, "theme_number");

        if (SharedPrefs.getBoolean(context, "night_mode")) {
            mClTheme.setEnabled(false);
            mClTheme.setAlpha(0.5f);
            mIvNightMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_on));
        } else {
            mClTheme.setEnabled(true);
            mClTheme.setAlpha(1f);
            mIvNightMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_off));
        }
        mIvSnowFall.setImageDrawable(
                SharedPrefs.getBoolean(context, "is_snow") ?
                        getResources().getDrawable(R.drawable.ic_switch_on) : getResources().getDrawable(R.drawable.ic_switch_off)
        );
        mIvLines.setImageDrawable(
                SharedPrefs.getBoolean(context, "is_line") ?
                        getResources().getDrawable(R.drawable.ic_check) : getResources().getDrawable(R.drawable.ic_uncheck)
        );
        // The stored integer size is shown as plain text, so 18 becomes "18".
        mTvFontSizeShow.setText(String.valueOf(SharedPrefs.getInt(context, "text_size")));
        changeLanguageText();
        setDailyReminderOrNot();
    }

    /**
     * Resolves every view field once; the rest of the class relies on these lookups having run.
     */
    private void findIDs() {

        mToolbar = findViewById(R.id.mToolbar);
        mIvBack = findViewById(R.id.iv_back);
        mCvTheme = findViewById(R.id.cv_theme);
        mCvFontColor = findViewById(R.id.cv_font_color);
        mIvLines = findViewById(R.id.iv_lines);
        mIvNightMode = findViewById(R.id.iv_switch_night_mode);
        mIvSnowFall = findViewById(R.id.iv_switch_snow_fall);
        mTvFontSizeShow = findViewById(R.id.tv_font_size_show);
        mTvLangShow = findViewById(R.id.tv_lang_name);
        mTvReminderTimeShow = findViewById(R.id.tv_daily_time);
        mTvTitle = findViewById(R.id.tv_title);

        mClTheme = findViewById(R.id.cl_theme);
        mClChangeBg = findViewById(R.id.cl_change_bg);
        mClNightMode = findViewById(R.id.cl_night_mode);
        mClSnowFall = findViewById(R.id.cl_snow_fall);
        mClFontColor = findViewById(R.id.cl_font_color);
        mClFontSize = findViewById(R.id.cl_font_size);
        mClLines = findViewById(R.id.cl_lines);
        mClLang = findViewById(R.id.cl_languages);
        mClDailyRemind = findViewById(R.id.cl_daily_remind);
        mClCustomRemind = findViewById(R.id.cl_custom_remind);

        mTvTheme = findViewById(R.id.tv_theme);
        mTvChangeBG = findViewById(R.id.tv_change_bg);
        mTvNightMode = findViewById(R.id.tv_night_mode);
        mTvSnowFall = findViewById(R.id.tv_snow_fall);
        mTvFontColor = findViewById(R.id.tv_font_color);
        mTvFontSize = findViewById(R.id.tv_font_size);
        mTvLines = findViewById(R.id.tv_lines);
        mTvLang = findViewById(R.id.tv_lang);
        mTvDailyRemind = findViewById(R.id.tv_daily_remind);
        mTvCustomRemind = findViewById(R.id.tv_custom_remind);
    }

    /**
     * All rows, the two lock text views and the back arrow share this activity as their listener,
     * so onClick tells them apart by view id.
     */
    private void initListner() {
        mClTheme.setOnClickListener(this);
        mClChangeBg.setOnClickListener(this);
        mClNightMode.setOnClickListener(this);
        mClSnowFall.setOnClickListener(this);
        mClFontColor.setOnClickListener(this);
        mClFontSize.setOnClickListener(this);
        mClLines.setOnClickListener(this);
        mClLang.setOnClickListener(this);
        mClDailyRemind.setOnClickListener(this);
        mClCustomRemind.setOnClickListener(this);
        findViewById(R.id.tv_remove_lock).setOnClickListener(this);
        findViewById(R.id.tv_change_lock).setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view id; ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.cl_change_bg:
                // bg is cleared before the screen starts, so repeated taps open it only once;
                // onResume sets it to true again on return.
                if (bg) {
                    bg = false;
                    startActivity(new Intent(SettingActivity.this, ChangeBackgroundActivity.class));
                }
                break;
            case R.id.cl_custom_remind:
                startActivity(new Intent(context, CustomReminderActivity.class));
                break;
            case R.id.cl_daily_remind:
                // The daily reminder row works as a toggle: with a reminder stored, the tap offers
                // to remove it; otherwise it opens a time picker to set one.
                if (SharedPrefs.getBoolean(context, "all_day_remind")) {

                    new AlertDialog.Builder(context,Share.themeChange(context))
                            .setMessage(getResources().getString(R.string.remove_reminder) + "?")
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.remove), (dialog, which) -> {
                                SharedPrefs.save(context, "all_day_remind", false);
                                // PendingIntents match by target component and request code, so
                                // this one, built for DailyReminderReceiver with code 0, lets
                                // cancel drop an alarm that was registered with an equal intent.
                                Intent myIntent = new Intent(context, DailyReminderReceiver.class);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                if (PendingIntent.getBroadcast(context, 0, myIntent, 0) != null && alarmManager != null) {
                                    alarmManager.cancel(pendingIntent);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_reminder_success), Toast.LENGTH_SHORT).show();
                                }
                                // Runs whether or not an alarm was cancelled, so the row shows the
                                // not-set text once the flag is cleared.
                                setDailyReminderOrNot();
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                            .create().show();
                } else {
                    // The picker opens at the current hour and minute in 12-hour mode, since the
                    // last argument is false.
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    TimePickerDialog timePickerDialog = new TimePickerDialog(
                            context,
                            Share.themeChange(context),
                            (timePicker, selectedHour, selectedMinute) -> {
                                // Turns the 24-hour pick into a 12-hour label: hour 0 becomes 12
                                // AM, 12 stays 12 PM, and 13 becomes 1 PM.
                                String select = "AM", mainNumber = "0";
                                int hr = selectedHour;
                                if (selectedHour > 11) {
                                    int tempHr = hr - 12;
                                    hr = tempHr != 0 ? tempHr : 12;
                                    select = "PM";
                                } else {
                                    hr = hr != 0 ? hr : 12;
                                }
                                // Minutes 0 to 9 get a leading zero, so 5 becomes "05" while 30
                                // stays "30"; picking 13:05 stores "1:05 PM".
                                mainNumber = selectedMinute != 0 && selectedMinute != 1 && selectedMinute != 2 && selectedMinute != 3 &&
                                        selectedMinute != 4 && selectedMinute != 5 && selectedMinute != 6 && selectedMinute != 7 && selectedMinute != 8 && selectedMinute != 9 ?
                                        String.valueOf(selectedMinute) : "0" + selectedMinute;

                                String timeSetPref = hr + ":" + mainNumber + " " + select;

                                // The label is only for display; the alarm is scheduled from the
                                // raw 24-hour hour and minute.
                                SharedPrefs.save(context, "all_day_remind_time", timeSetPref);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.will_remind) + " " + timeSetPref, Toast.LENGTH_LONG).show();
                                SharedPrefs.save(context, "all_day_remind", true);
                                Share.scheduleRepeatingRTCNotification(context, selectedMinute, selectedHour);
                                setDailyReminderOrNot();
                            },
                            hour,
                            minute,
                            false);
                    // Both buttons are relabelled, and the dialog itself stays their click
                    // listener, so OK still delivers the chosen time to the callback above.
                    timePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), timePickerDialog);
                    timePickerDialog.setButton(TimePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), timePickerDialog);
                    timePickerDialog.show();
                }
                break;
            case R.id.cl_font_color:

                // Colour wheel picker in which only OK saves; the colour-selected listener is
                // empty, so moving across the wheel stores nothing until OK is pressed.
                ColorPickerDialogBuilder.with(this,Share.themeChange(context))
                        .setTitle(getResources().getString(R.string.choose_font_color))
                        .showColorPreview(true)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(selectedColor -> {
                        })
                        .setPositiveButton(getResources().getString(R.string.ok), (dialog, selectedColor, allColors) -> {
                            // A selected value of -1 is skipped: nothing is saved and the swatch
                            // keeps its colour.
                            if (selectedColor != -1) {
                                SharedPrefs.save(context, "text_color", selectedColor);
                                mCvFontColor.setCardBackgroundColor(selectedColor);
                                fontcolor = true;
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                            dialog.dismiss();
                            fontcolor = true;
                        })
                        .build()
                        .show();
                break;
            case R.id.cl_font_size:
                // fontsize keeps a second font size dialog from opening; the dialog receives this
                // context through init before it is shown.
                if (fontsize) {
                    fontsize = false;
                    FontSizeFragment fontSizeFragment = new FontSizeFragment();
                    fontSizeFragment.init(context);
                    fontSizeFragment.show(getFragmentManager(), "");
                }
                break;
            case R.id.cl_languages:
                // Unlike the theme and font size rows, the language row has no guard flag, so each
                // tap shows a new dialog.
                LanguagesFragment languagesFragment = new LanguagesFragment();
                languagesFragment.init(context);
                languagesFragment.show(getFragmentManager(), "Languages");
                break;
            case R.id.cl_lines:
                // The icon is chosen from the value before it flips, so it already shows the new
                // state; the inverted value is saved on the next line.
                mIvLines.setImageDrawable(
                        SharedPrefs.getBoolean(context, "is_line") ?
                                getResources().getDrawable(R.drawable.ic_uncheck) : getResources().getDrawable(R.drawable.ic_check)
                );
                SharedPrefs.save(context, "is_line", !SharedPrefs.getBoolean(context, "is_line"));
                break;
            case R.id.cl_night_mode:
                setAutoNightReceiver();
                break;
            case R.id.cl_snow_fall:
                // Same pattern as the lines row: the icon is picked from the old value and the
                // inverted flag is saved afterwards.
                mIvSnowFall.setImageDrawable(
                        SharedPrefs.getBoolean(context, "is_snow") ?
                                getResources().getDrawable(R.drawable.ic_switch_off) : getResources().getDrawable(R.drawable.ic_switch_on)
                );
                SharedPrefs.save(context, "is_snow", !SharedPrefs.getBoolean(context, "is_snow"));
                break;
            case R.id.cl_theme:
                // theme stays false until onChangeTheme runs, so only one theme picker opens; the
                // picker receives the stored number and this activity as its callback.
                if (theme) {
                    theme = false;
                    ThemeDialogFragment themeDialogFragment = new ThemeDialogFragment();
                    themeDialogFragment.number(SharedPrefs.getInt(context, "theme_number"), this);
                    themeDialogFragment.show(getFragmentManager(), "Themes");
                }
                break;
            case R.id.tv_remove_lock:
                // pin stops a second removal dialog from opening; alert sets it back to true
                // whichever way its dialog ends.
                if (pin) {
                    pin = false;
                    alert();
                }
                break;
            case R.id.tv_change_lock:
                // Share.isRemove is set before either lock screen starts. A stored lock of "pin",
                // in any letter case, opens PinActivity with LockScreenFragment.comesFor set to
                // changePin; any other value opens PatternActivity, and both receive the same
                // change extras.
                Share.isRemove = true;
                if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pin")) {
                    LockScreenFragment.comesFor = "changePin";
                    startActivity(new Intent(context, PinActivity.class).putExtra("remove", "").putExtra("from", "change").putExtra("change", "change"));
                } else {
                    startActivity(new Intent(context, PatternActivity.class).putExtra("remove", "").putExtra("from", "change").putExtra("change", "change"));
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Toggles night mode. Turning it on saves the current theme as last_theme_number, forces theme
     * 12 and locks the theme row; turning it off restores the saved number. For example, theme 3
     * becomes 12 while night mode is on and returns to 3 afterwards. applyColor then repaints at
     * once from the new number.
     */
    private void setAutoNightReceiver() {
        if (!SharedPrefs.getBoolean(context, "night_mode")) {
            SharedPrefs.save(context, "night_mode", true);
            SharedPrefs.save(context, "last_theme_number", SharedPrefs.getInt(context, "theme_number"));
            SharedPrefs.save(context, "theme_number", 12);

            mClTheme.setEnabled(false);
            mClTheme.setAlpha(0.5f);
            mIvNightMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_on));
        } else {
            SharedPrefs.save(context, "night_mode", false);
            SharedPrefs.save(context, "theme_number", SharedPrefs.getInt(context, "last_theme_number"));

            mClTheme.setEnabled(true);
            mClTheme.setAlpha(1f);
            mIvNightMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_off));
        }
        applyColor();
    }

    /**
     * Asks for confirmation, then starts the ad-removal purchase for ProductKey. The progress
     * dialog is dismissed as soon as purchase() returns, and onProductPurchased also dismisses it
     * if it is still showing. Without a billing processor, a generic error alert appears instead.
     */
    private void purchaseItem() {
        if (billingProcessor != null) {
            new androidx.appcompat.app.AlertDialog.Builder(this, Share.themeChange(context))
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.remove_ad_msg))
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        upgradeDialog = ProgressDialog.show(context, "Please wait", "", true);
                        billingProcessor.purchase((Activity) context, ProductKey, "");
                        upgradeDialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                        dialog.cancel();
                        if (upgradeDialog != null && upgradeDialog.isShowing())
                            upgradeDialog.dismiss();
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            if (upgradeDialog != null && upgradeDialog.isShowing())
                upgradeDialog.dismiss();
            Share.showAlert((Activity) context, getString(R.string.app_name), getString(R.string.something_went_wrong));
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first, and super only gets results it does not
        // claim; when billingProcessor is null, super is not called.
        if ((billingProcessor != null) && (!billingProcessor.handleActivityResult(requestCode, resultCode, data)))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onChangeTheme(int number) {
        theme = true;
        themeNumber = number;
        SharedPrefs.save(context, "theme_number", themeNumber);
        applyColor();
    }

    /**
     * Share.colors is filled the first time it is found empty, and the stored theme_number then
     * indexes it, so that number must lie within the list's size. The status bar is tinted only on
     * Lollipop and later, where the window must draw system bar backgrounds for setStatusBarColor
     * to take effect. The font colour swatch is refreshed here as well.
     */
    private void applyColor() {
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int color = Share.colors.get(SharedPrefs.getInt(context,"theme_number"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        mToolbar.setBackgroundColor(color);
        mCvTheme.setCardBackgroundColor(color);
        mCvFontColor.setCardBackgroundColor(SharedPrefs.getInt(context, "text_color"));
    }

    /**
     * Saves the new size and shows the value read back from storage, so the label always matches
     * what is stored.
     */
    public void changeFontSize(int textSize) {
        SharedPrefs.save(context, "text_size", textSize);
        mTvFontSizeShow.setText(String.valueOf(SharedPrefs.getInt(context, "text_size")));
    }

    /**
     * Applies the locale through Share, then rewrites the language name and every static label, so
     * the screen changes language without being recreated.
     */
    public void changeLocale(String lang) {
        Share.changeLocale(lang, context);
        changeLanguageText();
        changeStrings();
    }

    /**
     * Maps the stored code to a display name; a code outside en, hi, pt, ru and ha leaves the
     * label empty.
     */
    private void changeLanguageText() {
        String language = SharedPrefs.getString(context, "language");
        String languageName = "";
        if (language.equals("en")) languageName = "English";
        if (language.equals("hi")) languageName = "Hindi";
        if (language.equals("pt")) languageName = "Portuguese";
        if (language.equals("ru")) languageName = "Russian";
        if (language.equals("ha")) languageName = "Hausa";
        mTvLangShow.setText(languageName);
    }

    /**
     * Reloads each label from resources, which resolve against the current locale, and ends by
     * refreshing the reminder time, whose not-set text is also localized.
     */
    private void changeStrings() {
        mTvTitle.setText(R.string.settings);

        mTvTheme.setText(R.string.theme);
        mTvChangeBG.setText(R.string.change_bg);
        mTvNightMode.setText(R.string.night_mode);
        mTvSnowFall.setText(R.string.snow_fall);
        mTvFontColor.setText(R.string.font_color);
        mTvFontSize.setText(R.string.font_size);
        mTvLines.setText(R.string.lines);
        mTvLang.setText(R.string.lang);
        mTvDailyRemind.setText(R.string.daily_reminder);
        mTvCustomRemind.setText(R.string.custom_reminder);

        ((TextView) findViewById(R.id.tv_first_title)).setText(R.string.diary_ui);
        ((TextView) findViewById(R.id.tv_second_title)).setText(R.string.editor_amp_languages);
        ((TextView) findViewById(R.id.tv_third_title)).setText(R.string.notification);

        setDailyReminderOrNot();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // On a completed purchase, closes any progress dialog, stores is_ads_removed as true and
        // login_one_sub as false, then tells the user ads are removed.
        if (upgradeDialog != null && upgradeDialog.isShowing())
            upgradeDialog.dismiss();
        Log.e("onProductPurchased", "Purchased");
        SharedPrefs.save(context, "login_one_sub", false);
        SharedPrefs.save(SettingActivity.this, "is_ads_removed", true);
        removeAds();
        Share.showAlert((Activity) context, getString(R.string.app_name), getString(R.string.remove_ads_msg));

    }

    private void removeAds() {
    }

    private void loadInterstialAd() {
    }

    private void loadInterstialAdFB() {
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gift ad is reloaded on every resume, and its click listener keeps track of whether
        // gift ads stay enabled.
        mLoadedAdType = Share.loadGiftAd((Activity)context,giftAdEnabled,iv_more_app,iv_blast,new Share.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                giftAdEnabled = Share.performGiftClick((Activity) context, item);
            }
        });
        // Lock gate: if onPause saw the app go to the background and any pin, pattern or
        // fingerprint key is stored, the matching unlock screen starts. The flag is cleared first,
        // so coming back from that screen does not trigger the gate again. Otherwise the theme and
        // labels are refreshed, which also picks up changes made on other screens.
        if (Share.globalPause && (SharedPrefs.contain(context,"pin") || SharedPrefs.contain(context,"pattern") ||
                SharedPrefs.contain(context,"finger_print"))){
            Share.globalPause = false;
            if (SharedPrefs.getString(context,"lock").equalsIgnoreCase("pin"))
                startActivity(new Intent(context,PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove",""));
            else if (SharedPrefs.getString(context,"lock").equalsIgnoreCase("pattern"))
                startActivity(new Intent(context,PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove","").putExtra("from",""));
            else {
                // The fingerprint screen is told it is unlocking, and any running instance is
                // finished so that a fresh one starts.
                FingerPrintActivity.forWhat = "unLock";
                if (FingerPrintActivity.activity !=null)
                    FingerPrintActivity.activity.finish();
                startActivity(new Intent(context,FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }
        else{
            Share.globalPause = false;
            applyColor();
            changeStrings();
        }
        // The remove and change lock section shows only when a PIN or pattern key exists; a
        // fingerprint key alone keeps it hidden.
        findViewById(R.id.ll_lock).setVisibility(SharedPrefs.contain(context, "pin") || SharedPrefs.contain(context, "pattern") ? View.VISIBLE : View.GONE);
        // Re-arms the background and lock-removal guards once their screen or dialog has returned.
        if (!bg || !pin) {
            bg = true;
            pin = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // globalPause is set only when Share reports the app went to the background; onResume
        // reads it to decide whether to ask for unlocking.
        if (Share.isApplicationSentToBackground(context))
            Share.globalPause = true;
    }

    /**
     * Shows the stored reminder label when a daily reminder is on, and the localized not-set text
     * otherwise.
     */
    private void setDailyReminderOrNot() {
        mTvReminderTimeShow.setText(SharedPrefs.getBoolean(context, "all_day_remind") ? SharedPrefs.getString(context, "all_day_remind_time") : getResources().getString(R.string.not_set));
    }

    /**
     * Confirms removal of the current lock, with the message and target screen following the
     * stored lock type. Yes starts that lock screen with remove set to "remove" and Share.isRemove
     * true, and the pattern screen also gets the change extra. pin is set to true on yes, on no
     * and on dismiss, so the row works again however the dialog closes.
     */
    private void alert() {
        AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String message = SharedPrefs.getString(context,"lock").equalsIgnoreCase("pin") ?
                    getResources().getString(R.string.remove_pin) : getResources().getString(R.string.remove_pattern);
            alertDialogBuilder = new AlertDialog.Builder(context,Share.themeChange(context));
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        if (SharedPrefs.getString(context,"lock").equalsIgnoreCase("pin")) {
                            Intent intentPin = new Intent(this, PinActivity.class);
                            Share.isRemove = true;
                            intentPin.putExtra("remove", "remove");
                            intentPin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            this.startActivity(intentPin);
                            pin = true;
                        } else {
                            Intent intent = new Intent(this, PatternActivity.class);
                            Share.isRemove = true;
                            intent.putExtra("remove", "remove");
                            intent.putExtra("change", "change");
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            this.startActivity(intent);
                            pin = true;
                        }
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> {
                        dialog.dismiss();
                        pin = true;
                    }).setOnDismissListener(dialog -> pin = true);

        }
        AlertDialog alertDial = alertDialogBuilder.create();
        alertDial.show();
    }
}

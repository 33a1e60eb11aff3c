/*
 * Exercises the settings screen reached from Home. It covers theme and night-mode colours on the
 * toolbars, text colour, size and ruled lines shown in the editor, the language switch and its
 * labels, the theme, size and language dialogs after a rotation, and the daily reminder alarm with
 * its notification. Most options open either a platform fragment dialog, found by tag with
 * dialogView, or an AlertDialog taken from ShadowDialog. Each test then checks the SharedPrefs
 * value the choice wrote and what the screens show.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.receiver.DailyReminderReceiver;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Home, then its settings button. */
    static SettingActivity settings(HomeActivity home) {
        // Opens Settings from Home's settings button.
        home.findViewById(R.id.iv_setting).performClick();
        return Launcher.next(SettingActivity.class);
    }

    private static View dialogView(SettingActivity settings, String tag) {
        // Runs pending fragment transactions so a dialog fragment that was just shown can be found
        // by its tag. A missing tag would make the next line throw NullPointerException.
        settings.getFragmentManager().executePendingTransactions();
        return settings.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private static int toolbarColour(View toolbar) {
        // Assumes the toolbar's background is a plain ColorDrawable and throws ClassCastException
        // otherwise.
        return ((ColorDrawable) toolbar.getBackground()).getColor();
    }

    @Test
    public void themeAndNightModeColourTheToolbars() {
        HomeActivity home = Launcher.home();
        SettingActivity settings = settings(home);
        settings.findViewById(R.id.cl_theme).performClick();
        // The fifth swatch, color5, is saved as theme_number 4, the same index used in
        // Share.colors.
        dialogView(settings, "Themes").findViewById(R.id.color5).performClick();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(4, SharedPrefs.getInt(app, "theme_number"));
        assertEquals((int) Share.colors.get(4), toolbarColour(settings.findViewById(R.id.mToolbar)));

        // Night mode forces theme 12 and disables the theme row so that another theme cannot be
        // picked.
        settings.findViewById(R.id.cl_night_mode).performClick();
        assertTrue(SharedPrefs.getBoolean(app, "night_mode"));
        assertEquals(12, SharedPrefs.getInt(app, "theme_number"));
        assertFalse(settings.findViewById(R.id.cl_theme).isEnabled());
        assertEquals((int) Share.colors.get(12), toolbarColour(settings.findViewById(R.id.mToolbar)));
        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());
        // Home is paused and resumed so that it picks up the night theme; its toolbar must then
        // use colour 12.
        Launcher.controller(home).pause().resume();
        assertEquals((int) Share.colors.get(12), toolbarColour(home.findViewById(R.id.toolbar)));
    }

    @Test
    public void textColourSizeAndLinesShowInTheEditor() {
        HomeActivity home = Launcher.home();
        SettingActivity settings = settings(home);
        settings.findViewById(R.id.cl_font_color).performClick();
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = findPicker(wheel.getWindow().getDecorView());
        // The wheel's window is never laid out here, so the picker is given a 600 x 360 size by
        // hand before it can take a touch.
        picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 600, 360);
        long now = SystemClock.uptimeMillis();
        // A lift near the corner picks some colour. The test reads it back from the picker instead
        // of assuming its value.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        wheel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.idle(0);
        Application app = RuntimeEnvironment.getApplication();
        int colour = picker.getSelectedColor();
        assertEquals(colour, SharedPrefs.getInt(app, "text_color"));

        settings.findViewById(R.id.cl_font_size).performClick();
        // The font size dialog is found under the empty tag, and its tv_l choice sets 22.
        dialogView(settings, "").findViewById(R.id.tv_l).performClick();
        assertEquals(22, SharedPrefs.getInt(app, "text_size"));
        assertEquals("22", ((TextView) settings.findViewById(R.id.tv_font_size_show)).getText().toString());

        settings.findViewById(R.id.cl_lines).performClick();
        assertTrue(SharedPrefs.getBoolean(app, "is_line"));
        // One tap on snow fall leaves is_snow false.
        settings.findViewById(R.id.cl_snow_fall).performClick();
        assertFalse(SharedPrefs.getBoolean(app, "is_snow"));

        settings.findViewById(R.id.iv_back).performClick();
        home.findViewById(R.id.iv_add).performClick();
        EditActivity edit = Launcher.next(EditActivity.class);
        EditText content = edit.findViewById(R.id.et_content);
        assertEquals(colour, content.getCurrentTextColor());
        // getTextSize returns pixels. Dividing by scaledDensity gives the size in sp, so 22 sp is
        // compared within 0.01.
        assertEquals(22f, content.getTextSize() / edit.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void languageChangesTheLocaleAndTheLabels() {
        SettingActivity settings = settings(Launcher.home());
        settings.findViewById(R.id.cl_languages).performClick();
        dialogView(settings, "Languages").findViewById(R.id.tv_hindi).performClick();
        assertEquals("hi", SharedPrefs.getString(RuntimeEnvironment.getApplication(), "language"));
        assertEquals("Hindi", ((TextView) settings.findViewById(R.id.tv_lang_name)).getText().toString());
        // Picking Hindi changes the configuration's locale as well as the stored code "hi".
        assertEquals("hi", settings.getResources().getConfiguration().locale.getLanguage());
        assertEquals("सेटिंग", ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Opens a settings dialog, then turns the device: the system recreates the screen and the dialog. */
    private static SettingActivity rotatedWithDialog(ActivityController<? extends Activity> screen, int row) {
        // The dialog is opened and committed before the recreate, so it has to be rebuilt with the
        // new screen.
        screen.get().findViewById(row).performClick();
        screen.get().getFragmentManager().executePendingTransactions();
        // recreate returns a new SettingActivity, and the dialog found after this call belongs to
        // it.
        return (SettingActivity) screen.recreate().get();
    }

    @Test
    public void themeSizeAndLanguageDialogsStillPickAfterRotation() {
        ActivityController<? extends Activity> screen = Launcher.controller(settings(Launcher.home()));
        SettingActivity settings = rotatedWithDialog(screen, R.id.cl_theme);
        dialogView(settings, "Themes").findViewById(R.id.color5).performClick();
        assertEquals(4, SharedPrefs.getInt(settings, "theme_number"));
        settings = rotatedWithDialog(screen, R.id.cl_font_size);
        dialogView(settings, "").findViewById(R.id.tv_l).performClick();
        assertEquals(22, SharedPrefs.getInt(settings, "text_size"));
        settings = rotatedWithDialog(screen, R.id.cl_languages);
        dialogView(settings, "Languages").findViewById(R.id.tv_hindi).performClick();
        assertEquals("hi", SharedPrefs.getString(settings, "language"));
    }

    @Test
    public void dailyReminderNotifiesAtTheChosenTimeUntilRemoved() {
        SettingActivity settings = settings(Launcher.home());
        settings.findViewById(R.id.cl_daily_remind).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 20:30 on the 24-hour clock shows as "8:30 PM".
        time.updateTime(20, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(0);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SharedPrefs.getBoolean(app, "all_day_remind"));
        assertEquals("8:30 PM", ((TextView) settings.findViewById(R.id.tv_daily_time)).getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = Launcher.alarm(DailyReminderReceiver.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Compares minutes since midnight: 20 * 60 + 30 = 1230, whatever day the alarm falls on.
        assertEquals(20 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Firing the alarm runs DailyReminderReceiver, which must post the reminder notification
        // that opens SplashScreenActivity.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        Launcher.idle(0);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("It's time to write a awesome memory of today. :)", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // With a reminder already set, the row opens a platform AlertDialog instead of the time
        // picker. Confirming it cancels the alarm and resets the label to "Not set".
        settings.findViewById(R.id.cl_daily_remind).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(0);
        assertFalse(SharedPrefs.getBoolean(app, "all_day_remind"));
        assertNull(Launcher.alarm(DailyReminderReceiver.class));
        assertEquals("Not set", ((TextView) settings.findViewById(R.id.tv_daily_time)).getText().toString());
    }

    /**
     * Searches the view tree depth first and returns the first ColorPickerView it finds, or null
     * if there is none.
     */
    private static ColorPickerView findPicker(View view) {
        if (view instanceof ColorPickerView) return (ColorPickerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ColorPickerView found = findPicker(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

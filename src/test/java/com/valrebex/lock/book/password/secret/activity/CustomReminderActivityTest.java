/*
 * Covers custom reminders end to end, from the reminder screen reached through settings. add()
 * picks a date and time in the pickers, types a topic and saves. The tests then check the
 * tbl_Reminder row, the AlarmManager alarm aimed at CustomReminderReceiver, the notification
 * posted when that alarm fires, and the done flag. Other tests edit and delete a reminder through
 * a row's popup menu, refuse a blank topic, and reschedule alarms after a boot broadcast. Times
 * are compared in whole seconds, because add() returns seconds and stored or trigger times are
 * divided by 1000.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.receiver.CustomReminderReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CustomReminderActivityTest {

    private static CustomReminderActivity open() {
        SettingActivity settings = SettingActivityTest.settings(Launcher.home());
        settings.findViewById(R.id.cl_custom_remind).performClick();
        return Launcher.next(CustomReminderActivity.class);
    }

    /** Picks tomorrow at 9:15 in the pickers, types the topic and saves; returns the time chosen. */
    private static long add(CustomReminderActivity reminders, String topic) {
        // Tomorrow is used so that 9:15 always lies in the future, whatever time the test runs.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 1);
        reminders.findViewById(R.id.tv_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The pickers are set through their dialogs and then confirmed with the positive button,
        // as a user would do.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(0);
        reminders.findViewById(R.id.tv_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(0);
        ((EditText) reminders.findViewById(R.id.et_topic)).setText(topic);
        reminders.findViewById(R.id.tv_save).performClick();
        // The expected moment is rebuilt as tomorrow at 09:15:00. Milliseconds from the current
        // time remain in `at`, so the division by 1000 drops them; for example 09:15:00.437 gives
        // the same seconds value as 09:15:00.000.
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 15);
        at.set(Calendar.SECOND, 0);
        return at.getTimeInMillis() / 1000;
    }

    /**
     * The column order id, topic, time, done matches the indices 0 to 3 that the tests read.
     */
    private static Cursor rows() {
        return Database.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select id, topic, time, done from tbl_Reminder", null);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static View firstRow(CustomReminderActivity reminders) {
        RecyclerView list = reminders.findViewById(R.id.rv_reminder);
        // A manual measure and layout make the list create a holder for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Opens the menu of the list's first row and picks the item at the index. */
    private static void rowMenu(CustomReminderActivity reminders, int item) {
        firstRow(reminders).findViewById(R.id.iv_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen item. The tests use item 0 to
        // edit and item 1 to delete.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }

    @Test
    public void aReminderIsListedScheduledAndNotifiesOnce() {
        CustomReminderActivity reminders = open();
        long at = add(reminders, "Call Ann");

        long id;
        try (Cursor row = rows()) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            id = row.getLong(0);
            assertEquals("Call Ann", row.getString(1));
            // The row stores milliseconds, and comparing in seconds ignores the sub-second part.
            assertEquals(at, row.getLong(2) / 1000);
            assertEquals(0, row.getInt(3));
        }
        assertEquals("Call Ann", ((TextView) firstRow(reminders).findViewById(R.id.tv_topic)).getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = Launcher.alarm(CustomReminderReceiver.class);
        assertEquals(at, alarm.triggerAtTime / 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Call Ann", fired.getStringExtra("topic"));
        // The reqCode extra carries the row id as a string.
        assertEquals(String.valueOf(id), fired.getStringExtra("reqCode"));

        alarms().fireAlarm(alarm);
        Launcher.idle(0);
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Call Ann", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification leads to SplashScreenActivity.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        try (Cursor row = rows()) {
            row.moveToFirst();
            // Firing the alarm sets the row's done flag from 0 to 1.
            assertEquals(1, row.getInt(3));
        }
        // A done reminder's row is drawn with the menu_divider colour.
        assertEquals(app.getResources().getColor(R.color.menu_divider), ((ColorDrawable) firstRow(reminders).getBackground()).getColor());
    }

    @Test
    public void aReminderIsEditedThenDeleted() {
        CustomReminderActivity reminders = open();
        add(reminders, "Gym");
        // Item 0 loads the reminder into the form, and saving then updates the same row, so the
        // row count stays at 1.
        rowMenu(reminders, 0);
        EditText topic = reminders.findViewById(R.id.et_topic);
        assertEquals("Gym", topic.getText().toString());
        topic.setText("Swim");
        reminders.findViewById(R.id.tv_save).performClick();
        try (Cursor row = rows()) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("Swim", row.getString(1));
        }
        // Exactly one alarm targets the receiver, so the edit replaces the old alarm instead of
        // adding a second one.
        assertEquals(1, alarms().getScheduledAlarms().stream()
                .filter(a -> CustomReminderReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).count());
        assertEquals("Swim", shadowOf(Launcher.alarm(CustomReminderReceiver.class).operation).getSavedIntent().getStringExtra("topic"));

        // Item 1 asks for confirmation; accepting it removes the row, cancels the alarm and shows
        // the empty-list label.
        rowMenu(reminders, 1);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(0);
        try (Cursor row = rows()) {
            assertEquals(0, row.getCount());
        }
        assertNull(Launcher.alarm(CustomReminderReceiver.class));
        assertEquals(View.VISIBLE, reminders.findViewById(R.id.tv_no_reminder).getVisibility());
    }

    @Test
    public void anEmptyTopicIsRefused() {
        CustomReminderActivity reminders = open();
        // A topic of only spaces counts as empty: no row, no alarm, and a toast instead.
        add(reminders, "  ");
        try (Cursor row = rows()) {
            assertEquals(0, row.getCount());
        }
        assertNull(Launcher.alarm(CustomReminderReceiver.class));
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterARebootOnlyRemindersNotDoneAreScheduledAgain() {
        CustomReminderActivity reminders = open();
        add(reminders, "Done one");
        // The first reminder's alarm is fired, so its row is marked done before the second
        // reminder is added.
        alarms().fireAlarm(Launcher.alarm(CustomReminderReceiver.class));
        Launcher.idle(0);
        add(reminders, "Pending one");
        ((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).cancelAll();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Launcher.idle(0);
        assertEquals("Pending one", shadowOf(Launcher.alarm(CustomReminderReceiver.class).operation).getSavedIntent().getStringExtra("topic"));
        // After the boot broadcast exactly one alarm exists, the one for the reminder that is not
        // done.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}

/*
 * Lets the user pick a topic, date and time, saves it as a new or edited reminder and sets an
 * exact wake-up alarm for it. One Calendar holds the chosen moment for the pickers, the labels and
 * save, and the editing field switches save from insert to update. The list reloads on create,
 * after each save and on each local broadcast from CustomReminderReceiver. When the app returns
 * from the background, the lock screen is shown again.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.CustomReminderAdapter;
import com.valrebex.lock.book.password.secret.custom.NativeAdvanceHelper;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Reminder;
import com.valrebex.lock.book.password.secret.receiver.CustomReminderReceiver;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.Calendar;

/**
 * Custom reminders: a topic with a date and time, stored in tbl_Reminder and scheduled on
 * CustomReminderReceiver with the reminder id as request code. A row's menu edits or deletes it.
 */
public class CustomReminderActivity extends AppCompatActivity {

    private Context context = this;
    private EditText et_topic;
    private TextView tv_date, tv_time, tv_no_reminder;
    private CustomReminderAdapter adapter;
    /**
     * Starts at the current moment, so a save without using the pickers schedules for now and
     * keeps the current seconds. Only the time picker sets the seconds to zero.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Null while adding. updateNotification sets it, so the next save updates that row and reuses
     * its id.
     */
    private Reminder editing;
    // CustomReminderReceiver tells open screens that a reminder fired (and is now done).
    private final BroadcastReceiver arrived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads everything from the database rather than patching one row.
            loadReminders();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_reminder);
        et_topic = findViewById(R.id.et_topic);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);
        tv_no_reminder = findViewById(R.id.tv_no_reminder);
        RecyclerView rv_reminder = findViewById(R.id.rv_reminder);
        rv_reminder.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CustomReminderAdapter(context, new java.util.ArrayList<>());
        rv_reminder.setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        tv_date.setOnClickListener(v -> new DatePickerDialog(context, (view, year, month, day) -> {
            // Calendar.set(year, month, day) keeps the hour and minute picked earlier. The
            // picker's month is zero-based like Calendar's, so no shift is needed.
            calendar.set(year, month, day);
            showTime();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());
        tv_time.setOnClickListener(v -> new TimePickerDialog(context, (view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            showTime();
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
        showTime();
        loadReminders();
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app reach it.
        // onDestroy unregisters it through the same manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(arrived, new IntentFilter("com.valrebex.lock.book.password.secret.activity.NOTIFICATION_ARRIVE"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(arrived);
        super.onDestroy();
    }

    private void showTime() {
        tv_date.setText(DateFormat.format("dd/MM/yyyy", calendar.getTimeInMillis()));
        // "hh:mm a" is a 12-hour clock, so 14:05 shows as 02:05 PM. The toast in save reads this
        // label back.
        tv_time.setText(DateFormat.format("hh:mm a", calendar.getTimeInMillis()));
    }

    private void loadReminders() {
        adapter.updateResult(Database.getInstance(context).getAllCustomReminder());
        // The count is taken after updateResult, so the empty label reflects the rows just loaded.
        if (adapter.getItemCount() == 0) {
            updateNoReminder();
        } else {
            tv_no_reminder.setVisibility(View.GONE);
        }
    }

    private void save() {
        String topic = et_topic.getText().toString().trim();
        // After trim, a topic made only of spaces counts as empty, and nothing is saved or
        // scheduled.
        if (topic.length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_name), Toast.LENGTH_SHORT).show();
            return;
        }
        Reminder reminder = new Reminder();
        reminder.setmTopic(topic);
        reminder.setmTime(calendar.getTimeInMillis());
        long id;
        // An edit keeps the stored id, so its request code matches the PendingIntent of the
        // earlier alarm.
        if (editing != null) {
            id = editing.getId();
            Database.getInstance(context).updateCustomReminderIntent(reminder, id);
        } else {
            id = Database.getInstance(context).addCustomReminder(reminder);
        }
        Intent intent = new Intent(context, CustomReminderReceiver.class).putExtra("topic", topic).putExtra("reqCode", String.valueOf(id));
        // The row id cast to int is the request code. With the same code and receiver,
        // getBroadcast returns the existing PendingIntent, and FLAG_UPDATE_CURRENT swaps in the
        // new topic. The alarm set with it therefore replaces the old one instead of adding a
        // second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Toast.makeText(getApplicationContext(), getString(R.string.will_remind) + " " + tv_time.getText(), Toast.LENGTH_SHORT).show();
        // Clearing editing here makes the next save an insert again.
        editing = null;
        et_topic.setText("");
        loadReminders();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only leaving the app arms the re-lock for the next resume; moving between the app's own
        // screens does not.
        if (Share.isApplicationSentToBackground(this)) {
            Share.globalPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Share.globalPause && (SharedPrefs.contain(context, "pin") || SharedPrefs.contain(context, "pattern") || SharedPrefs.contain(context, "finger_print"))) {
            Share.globalPause = false;
            // The "lock" pref picks the screen. Any value other than pin or pattern goes to the
            // fingerprint screen.
            if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(context, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(context, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                FingerPrintActivity.forWhat = "unLock";
                // The earlier fingerprint screen is finished first, so a fresh one runs onCreate
                // with forWhat already set to "unLock".
                if (FingerPrintActivity.activity != null) {
                    FingerPrintActivity.activity.finish();
                }
                startActivity(new Intent(context, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {
            // Resuming with no lock set, or from inside the app, only clears the flag.
            Share.globalPause = false;
        }
    }

    public void updateNotification(Reminder reminder) {
        editing = reminder;
        et_topic.setText(reminder.getmTopic());
        // Loads the stored moment into the shared Calendar, so the pickers open on it and save
        // schedules for it unless it is changed.
        calendar.setTimeInMillis(reminder.getmTime());
        showTime();
    }

    public void updateNoReminder() {
        tv_no_reminder.setVisibility(View.VISIBLE);
    }

    public void nativeVisibility(int size) {
        // The ad placeholder is shown and loaded only for two or fewer reminders; with more, it is
        // hidden.
        if (size <= 2) {
            findViewById(R.id.fl_adplaceholder).setVisibility(View.VISIBLE);
            NativeAdvanceHelper.loadAdBannerSize(context, findViewById(R.id.fl_adplaceholder));
        } else {
            findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        }
    }
}

/*
 * Re-arms custom reminder alarms after the device restarts, because scheduled alarms are cleared
 * on reboot. On boot completed it reads every custom reminder from the database. For each one
 * whose done flag is not 1, it schedules CustomReminderReceiver with the reminder id as the
 * request code, plus the "topic" and "reqCode" extras that receiver parses.
 */
package com.valrebex.lock.book.password.secret.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Reminder;

import java.util.ArrayList;

public class DeviceBootReceiver extends BroadcastReceiver {
    private static final String TAG = "DeviceBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and the receiver does nothing.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            ArrayList<Reminder> customReminder = Database.getInstance(context).getAllCustomReminder();
            for (int i = 0; i < customReminder.size(); i++) {
                if (customReminder.get(i).getmDone() != 1) {
                    PendingIntent pi = PendingIntent.getBroadcast(context, (int) customReminder.get(i).getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    pi.cancel();
                    Intent reminderIntent = new Intent(context, CustomReminderReceiver.class);
                    reminderIntent.putExtra("topic", customReminder.get(i).getmTopic());
                    reminderIntent.putExtra("reqCode", String.valueOf(customReminder.get(i).getId()));
                    // The request code is the reminder id cast to int. This matches the int parse
                    // in CustomReminderReceiver, which rebuilds and cancels this same
                    // PendingIntent.
                    PendingIntent pd = PendingIntent.getBroadcast(context, (int) customReminder.get(i).getId(), reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    if (alarmManager != null) {
                        // Both calls use the same PendingIntent, and setting an alarm again for it
                        // cancels the earlier one. So from API 23 the exact one-shot alarm takes
                        // effect, and below that the daily repeating alarm does.
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, customReminder.get(i).getmTime(), AlarmManager.INTERVAL_DAY, pd);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, customReminder.get(i).getmTime(), pd);
                        }
                    }

                }
            }
        }
    }
}

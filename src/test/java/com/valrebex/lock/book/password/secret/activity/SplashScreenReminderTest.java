/*
 * Launches the app and checks the repeating alarm it schedules for NotificationJob.Receiver: an
 * interval of three days and a first trigger at 10:00 local time. The alarm is then fired by hand,
 * and the posted notification's title, text and tap target are compared with the app's strings and
 * SplashScreenActivity.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.hindi.english.translate.language.word.dictionary.notification.NotificationJob;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The 3-day "write your diary" reminder that the launcher sets up. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenReminderTest {

    @Test
    public void everyThreeDaysAtTenANotificationOpensTheSplash() {
        Launcher.launch();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = Launcher.alarm(NotificationJob.Receiver.class);
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Compares minutes since midnight, so 10:00 gives 10 × 60 = 600, while 10:05 would give
        // 605 and fail.
        assertEquals(10 * 60, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // Runs the work queued by the alarm so the notification is posted before it is read.
        Launcher.idle(0);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_description), notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved intent names the activity a tap on the notification opens.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

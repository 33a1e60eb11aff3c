// Stand-in for the maker's module class
// com.hindi.english.translate.language.word.dictionary.notification.NotificationJob (not
// fetched): a repeating notification. Builder.build() sets an AlarmManager alarm that repeats
// every intervalInDay days at hour:minute (the first one today if includeToday and that time is
// still ahead, else intervalInDay days on). The alarm fires NotificationJob.Receiver, which posts
// the notification (title, message, big text if showBigText, icon); tapping it opens the start
// activity. Java callers use NotificationJob.Companion.Builder(context), Kotlin callers
// NotificationJob.Builder(context). The Receiver must be declared in the manifest.
package com.hindi.english.translate.language.word.dictionary.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public final class NotificationJob {
    public static final Companion Companion = new Companion();

    private static final String CHANNEL_ID = "notification_job";
    private static final int NOTIFICATION_ID = 3303;
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_ICON = "icon";
    private static final String EXTRA_SHOW_BIG_TEXT = "show_big_text";
    private static final String EXTRA_START_ACTIVITY = "start_activity";

    private NotificationJob() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder Builder(Context context) {
            return new Builder(context);
        }
    }

    public static final class Builder {
        private final Context context;
        private int intervalInDay = 1;
        private int hour;
        private int minute;
        private boolean includeToday;
        private int icon;
        private String title;
        private boolean showBigText;
        private String message;
        private Class<?> startActivity;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setIntervalInDay(int intervalInDay) {
            this.intervalInDay = intervalInDay;
            return this;
        }

        public Builder setHour(int hour) {
            this.hour = hour;
            return this;
        }

        public Builder setMinute(int minute) {
            this.minute = minute;
            return this;
        }

        public Builder setIncludeToday(boolean includeToday) {
            this.includeToday = includeToday;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShowBigText(boolean showBigText) {
            this.showBigText = showBigText;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setStartActivity(Class<?> startActivity) {
            this.startActivity = startActivity;
            return this;
        }

        /**
         * Sets (or replaces) the repeating alarm.
         */
        public void build() {
            Intent intent = new Intent(context, Receiver.class)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_MESSAGE, message)
                    .putExtra(EXTRA_ICON, icon)
                    .putExtra(EXTRA_SHOW_BIG_TEXT, showBigText)
                    .putExtra(EXTRA_START_ACTIVITY, startActivity == null ? null : startActivity.getName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Calendar first = Calendar.getInstance();
            first.set(Calendar.HOUR_OF_DAY, hour);
            first.set(Calendar.MINUTE, minute);
            first.set(Calendar.SECOND, 0);
            first.set(Calendar.MILLISECOND, 0);
            if (!includeToday || first.getTimeInMillis() <= System.currentTimeMillis()) {
                first.add(Calendar.DAY_OF_YEAR, intervalInDay);
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY * intervalInDay, pendingIntent);
        }
    }

    /**
     * Posts the notification described by the alarm intent's extras.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        intent.getStringExtra(EXTRA_TITLE), NotificationManager.IMPORTANCE_DEFAULT));
            }
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(intent.getIntExtra(EXTRA_ICON, 0))
                    .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                    .setContentText(message)
                    .setAutoCancel(true);
            if (intent.getBooleanExtra(EXTRA_SHOW_BIG_TEXT, false)) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
            String startActivity = intent.getStringExtra(EXTRA_START_ACTIVITY);
            if (startActivity != null) {
                Intent open = new Intent().setComponent(new ComponentName(context, startActivity))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}

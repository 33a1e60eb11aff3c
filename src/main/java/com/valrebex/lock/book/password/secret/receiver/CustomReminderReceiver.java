/*
 * Handles a one-off custom reminder broadcast. It cancels the matching pending broadcast, marks
 * the reminder done in the database, tells in-app screens through a local broadcast, and posts a
 * notification that opens the splash screen. The reminder id arrives as the string extra
 * "reqCode". It is parsed as an int for the request code and as a long for the database row, and
 * the "topic" extra becomes the notification text. DeviceBootReceiver schedules this receiver with
 * these same two extras.
 */
package com.valrebex.lock.book.password.secret.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.SplashScreenActivity;
import com.valrebex.lock.book.password.secret.database.Database;

public class CustomReminderReceiver extends BroadcastReceiver {
    private static final String TAG = "CustomReminderReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Building the PendingIntent again with the same request code and an equal intent returns
        // the one the alarm used, so cancelling it stops further deliveries. A missing or
        // non-numeric reqCode throws NumberFormatException here.
        PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(intent.getStringExtra("reqCode")), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        pi.cancel();

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // DeviceBootReceiver reads this done flag and re-arms only reminders whose value is not 1.
        Database.getInstance(context).updateCustomReminderDone(Long.parseLong(intent.getStringExtra("reqCode")));

        Intent intent1 = new Intent(context, SplashScreenActivity.class);
        intent1.setAction(intent.getAction());
        // The current time, cut down to an int, serves as the request code so each notification
        // gets its own PendingIntent instead of updating an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        // Receivers registered for this action get the reminder id in the "code" extra. A local
        // broadcast reaches only receivers in this process.
        Intent inten = new Intent("com.valrebex.lock.book.password.secret.activity.NOTIFICATION_ARRIVE");
        inten.putExtra("code", String.valueOf(intent.getStringExtra("reqCode")));
        LocalBroadcastManager.getInstance(context).sendBroadcast(inten);

        // The channel id is the app name plus " ChannelId", and it must equal the channel created
        // below for the notification to appear on Android 8 and later. The later setContentTitle
        // call overrides the app-name title.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name) + " ChannelId")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.appicon))
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(context.getText(R.string.app_name))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(intent.getStringExtra("topic"))
                .setContentTitle("Diary With Lock")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{500, 500, 500, 500, 500});

        // Notification channels exist only from API 26. Creating the channel again with the same
        // id on each broadcast does not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getResources().getString(R.string.app_name) + " ChannelId", context.getResources().getString(R.string.app_name) + " Channel", NotificationManager.IMPORTANCE_HIGH);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        // The time-based id keeps several reminders as separate notifications instead of each
        // replacing the last.
        mNotifyMgr.notify((int) System.currentTimeMillis(), mBuilder.build());
    }

}

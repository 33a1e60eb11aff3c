/*
 * Posts the daily writing reminder when its broadcast arrives. It sends an in-app local broadcast,
 * then shows a fixed-text notification that opens the splash screen with the incoming intent's
 * action carried over. Unlike the custom reminder, it reads no extras and touches no database. It
 * reuses request code 0 and notification id 0, so each new daily notification takes the place of
 * the previous one.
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
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.SplashScreenActivity;

public class DailyReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("TAG--->>", "onReceive: ->>>>> TRIGER----??>>>>>>>>");
        System.currentTimeMillis();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent1 = new Intent(context, SplashScreenActivity.class);
        intent1.setAction(intent.getAction());
        // Request code 0 with FLAG_UPDATE_CURRENT means each call updates one shared
        // PendingIntent, so its action follows the latest broadcast.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        // This action differs from the custom reminder's, so listeners must register for
        // "NotificationArrive" to hear daily reminders. No extras are attached.
        Intent inten = new Intent("NotificationArrive");
        LocalBroadcastManager.getInstance(context).sendBroadcast(inten);
        // Uses the same channel id as CustomReminderReceiver, so both kinds of reminder share one
        // channel's settings. The fixed title set later overrides the app-name title.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name) + " ChannelId")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.appicon))
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(context.getText(R.string.app_name))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText("It's time to write a awesome memory of today. :)")
                .setContentTitle("Diary With Lock")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{500, 500, 500, 500, 500});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getResources().getString(R.string.app_name) + " ChannelId", context.getResources().getString(R.string.app_name) + " Channel", NotificationManager.IMPORTANCE_HIGH);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        // With the fixed id 0, an unread daily notification is replaced rather than stacked.
        mNotifyMgr.notify(0, mBuilder.build());
    }

}

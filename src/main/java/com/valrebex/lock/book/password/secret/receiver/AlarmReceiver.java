/*
 * Reads the app list saved as JSON under noti_list, picks one entry by the stored counter and
 * advances that counter, then posts a notification whose tap opens the store page of that entry's
 * package. A missing, unparsable-to-null or empty list posts nothing and leaves the counter
 * unchanged.
 */
package com.valrebex.lock.book.password.secret.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.model.AdModel;
import com.valrebex.lock.book.password.secret.model.NotiModel;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

/**
 * The 3-day alarm of SplashHomeActivity: each time it fires, it shows the next app of the saved
 * "noti_list" (prefs "noti_count" is the position) as a notification that opens its store page.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotiModel notiModel = new Gson().fromJson(SharedPrefs.getString(context, "noti_list"), NotiModel.class);
        if (notiModel == null || notiModel.getList() == null || notiModel.getList().isEmpty()) {
            return;
        }
        int count = SharedPrefs.getInt(context, "noti_count");
        // The modulo wraps the position around the list: with 3 apps and a count of 4, index 1 is
        // shown.
        AdModel adModel = notiModel.getList().get(count % notiModel.getList().size());
        // Saved before posting, so the next alarm shows the following app.
        SharedPrefs.save(context, "noti_count", count + 1);

        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + adModel.getPackage_name()));
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // intent each time, so a tap opens the app now shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = context.getResources().getString(R.string.app_name) + " ChannelId";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating the channel again on each alarm
        // keeps the same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getResources().getString(R.string.app_name) + " Channel", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(adModel.getName())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The fixed id 1 makes each alarm's notification replace the previous one instead of
        // adding another.
        notificationManager.notify(1, builder.build());
    }
}

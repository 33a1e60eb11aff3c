/*
 * Watches screen-off and user-present broadcasts. When the screen turns off while
 * Share.isAlreadyLock is false and the app is not in the background, it sets Share.globalPause.
 * The unlock branch only logs.
 */
package com.valrebex.lock.book.password.secret.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valrebex.lock.book.password.secret.utils.Share;

public class PhoneUnlockedReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneUnlockedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() is used without a null check, so an intent with no action throws here.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.e(TAG, "Phone unlocked");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (!Share.isAlreadyLock) {
                Log.e(TAG, "Phone locked");
                // The flag is set only while the app is in front. If the app is already in the
                // background, screen-off leaves globalPause as it was.
                if (!Share.isApplicationSentToBackground(context)) {
                    Share.globalPause = true;
                }
            }
        }
    }
}

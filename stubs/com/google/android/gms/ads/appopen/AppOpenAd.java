// Stand-in for com.google.android.gms.ads.appopen.AppOpenAd (play-services-ads 19.4-19.x shape):
// no app-open ad ever fills. load reports onAppOpenAdFailedToLoad later on the main looper, so no
// instance of this class ever exists.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        // ERROR_CODE_NO_FILL, answered after a delay as the other ad stand-ins do.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> loadCallback.onAppOpenAdFailedToLoad(new LoadAdError(3, "No fill.")), 1000);
    }

    public abstract void show(Activity activity, FullScreenContentCallback callback);

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}

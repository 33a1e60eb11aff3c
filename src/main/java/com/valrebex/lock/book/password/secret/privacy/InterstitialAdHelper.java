/*
 * Loads interstitial ads and passes their lifecycle events on to a listener the caller supplies.
 * One lazily created instance keeps no per-ad state. Each load call builds a new ad, starts its
 * request with the shared request from AdsHelper, and then attaches a listener that forwards
 * close, failure and load events. The static listener set through setLoadListener is stored
 * separately, and load never reads it.
 */
package com.valrebex.lock.book.password.secret.privacy;

import android.content.Context;
import android.util.Log;

import com.valrebex.lock.book.password.secret.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHelper {
    private static InterstitialAdHelper instance = null;
    public static onAdmobAdListener onLoad;
    private String TAG="Ads_Ads";

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static InterstitialAdHelper getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdHelper.class) {
                if (instance == null) {
                    instance = new InterstitialAdHelper();
                }
            }
        }
        return instance;
    }

    public static void setLoadListener(onAdmobAdListener load) {
        onLoad = load;
    }

    /**
     * Returns the ad at once, while it is still loading. The caller learns it is ready only
     * through onAdmobLoad, and a failure calls onAdmobFaild without retrying.
     */
    public InterstitialAd load(Context context, onAdmobAdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_id));
        interstitialAd.loadAd(AdsHelper.getRequestId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed: InterstitialAd");
                listener.onAdmobClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdmobFaild();
                Log.i(TAG, "onAdFailedToLoad: InterstitialAd, Ad failed to load : " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(TAG, "onAdLeftApplication: InterstitialAd");
            }

            @Override
            public void onAdLoaded() {
                Log.i(TAG, "onAdLoaded: InterstitialAd");
                listener.onAdmobLoad();
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "onAdOpened: InterstitialAd");
            }

        });
        return interstitialAd;
    }

    /**
     * Callbacks the loader forwards to: closed after the ad is dismissed, faild when loading
     * fails, and load when the ad is ready.
     */
    public interface onAdmobAdListener {
        void onAdmobClosed();

        void onAdmobFaild();

        void onAdmobLoad();
    }
}

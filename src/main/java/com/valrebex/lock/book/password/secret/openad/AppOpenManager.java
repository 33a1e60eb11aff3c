/*
 * Loads one app open ad, treats it as usable for under four hours, and shows it when the process
 * returns to the foreground. The constructor registers for activity callbacks, which track the
 * visible activity, and for process lifecycle events, whose ON_RESUME handler checks Share flags
 * before calling showAdIfAvailable. No ad loads at construction: fetchAd starts a load, as does
 * showAdIfAvailable when no fresh ad is held. Dismissing a shown ad clears it and loads the next
 * one.
 */
package com.valrebex.lock.book.password.secret.openad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Null until a load succeeds, and null again after a shown ad is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final AppOpenApplication myApplication;

    private Activity currentActivity;

    private long loadTime = 0;

    /**
     * Static, so every instance shares it; it is set when the ad reports it is on screen.
     */
    private static boolean isShowingAd = false;

    public AppOpenManager(AppOpenApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * For 4 hours the limit is 14,400,000 ms. An ad loaded 3 h 59 min ago (14,340,000 ms) passes,
     * while one exactly 4 h old fails because the test is strict.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void fetchAd() {

        // Keeps a fresh ad from being replaced; a null or expired ad falls through to a new load.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // Storing the ad together with its time makes isAdAvailable true. A failed
                        // load changes neither, which leaves the old ad or null in place.
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    /**
                     * Called when an app open ad has failed to load.
                     */
                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    }

                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                this.myApplication,
                AD_UNIT_ID,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                this.loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Started and resumed both record the activity, so it follows whichever one came forward
        // last; destroying any activity sets it to null.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(LOG_TAG, "ON_START");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

        Log.e("TAG", "onResume: Share.isAppOpenAdShow-->" + Share.isAppOpenAdShow);
        Log.e("TAG", "onResume: Share.isInertialShow-->" + Share.isInertialShow);
        Log.e("TAG", "onResume: Share.Share.isNeedToAdShow(currentActivity)-->" + Share.isNeedToAdShow(currentActivity));

        // While Share.isAppOpenAdShow is false, this resume only logs, and the flag is set true
        // afterward so the next resume can show an ad. A set Share.isInertialShow flag also blocks
        // the ad.
        if (!Share.isAppOpenAdShow) {
            Log.d("LOG_TAG", "isAppOpenAdShow");
        } else if (Share.isInertialShow) {
            Log.d("LOG_TAG", "isInertialShow");
        } else if (Share.isNeedToAdShow(currentActivity)) {
            Log.d("LOG_TAG", "Show");
            showAdIfAvailable(currentActivity, null);
        }

        Share.isAppOpenAdShow = true;
    }

    public void showAdIfAvailable(final Activity activity, final OnDismissListener onDismissListener) {

        // If either check fails, nothing is shown and a load is requested, which fetchAd skips
        // when a fresh ad is held.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // Clearing the used ad first lets fetchAd load a replacement;
                            // otherwise isAdAvailable would stay true and fetchAd would return
                            // early.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;

                            fetchAd();

                            if (onDismissListener != null) {
                                onDismissListener.onDismiss();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }

                    };

            if (appOpenAd != null) {
                appOpenAd.show(activity, fullScreenContentCallback);
            }

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

}

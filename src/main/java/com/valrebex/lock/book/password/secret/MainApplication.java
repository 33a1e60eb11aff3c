/*
 * Application singleton that prepares app-wide services at start-up and runs the interstitial ad
 * flow for the app's activities. onCreate stores the instance, loads background asset names and
 * starts image loading, fonts, colors and both ad SDKs, then registers an unlock and screen-off
 * receiver and sets up the TLS provider. Activities enter through loadFBInterstitial, which
 * prefers a loaded Audience Network ad and otherwise falls back to loadGoogleInterstitial, and the
 * paths hand control back through InterstialAdHelper.iOnClosed. After a dismissal the shown ad
 * object is dropped and LoadAds or LoadAdsFb creates and loads a fresh one.
 */
package com.valrebex.lock.book.password.secret;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
import com.valrebex.lock.book.password.secret.receiver.PhoneUnlockedReceiver;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.valrebex.lock.book.password.secret.utils.TypefaceUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

/**
 * Observes the process lifecycle once onCreate registers it, so the two annotated methods run when
 * the app as a whole starts or stops, not per activity.
 */
public class MainApplication extends Application implements LifecycleObserver {
    private static final String TAG = "MainApplication";
    /**
     * Within this class these three storage paths are set only by createDir, so they stay null
     * until it has run.
     */
    public static String imageSavedPath;
    public static String dataSavedPath;
    public static String audioSavedPath;

    /**
     * Assigned first in onCreate, so getInstance returns null only before the Application has been
     * created.
     */
    private static MainApplication singleton;
    /**
     * Current Audience Network interstitial; the dismiss handler in openFBAd sets it to null and
     * LoadAdsFb then replaces it.
     */
    public com.facebook.ads.InterstitialAd mInterstitialAdfb;
    /**
     * Current Google interstitial; LoadAds replaces it, and the close handler in
     * loadGoogleInterstitial nulls it before reloading.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Request used for the last Google load, cleared together with the ad when a shown ad closes.
     */
    public AdRequest ins_adRequest;
    private static InterstialAdHelper interstialAdHelper;
    public static MainApplication getInstance() {
        return singleton;
    }

    /**
     * Entry point for showing an interstitial before the caller continues. When
     * Share.isNeedToAdShow is false the helper is called at once; when an Audience Network ad is
     * loaded a progress dialog is shown for 1000 ms and then openFBAd runs; otherwise the Google
     * path is tried. An exception anywhere here is printed and the helper is not called.
     */
    public static void loadFBInterstitial(Activity context, Intent intent, boolean finishActivity, InterstialAdHelper adHelper) {
        Dialog progressDialog = Share.showProgress(context, "Loading...");
        try {
            if (Share.isNeedToAdShow(context)) {
                if (MainApplication.getInstance().isLoadedfnad()) {
                    if (!context.isFinishing()) {
                        progressDialog.show();
                    }
                    // new Handler() binds to the calling thread's Looper, so this must be called
                    // on a thread that has one, normally the main thread; the delayed task
                    // dismisses the dialog before openFBAd, whose own dismiss checks then find it
                    // hidden.
                    new Handler().postDelayed(() -> {
                        if (!context.isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        openFBAd(context, intent, finishActivity, progressDialog, adHelper);
                    }, 1000);
                } else {
                    loadGoogleInterstitial(context, intent, finishActivity, adHelper);
                }

            } else {
                adHelper.iOnClosed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the Google interstitial if requestNewInterstitial can and reports back through the
     * helper on close; if nothing is shown the helper is called immediately, so the caller
     * continues either way unless an exception is thrown here.
     */
    public static void loadGoogleInterstitial(Activity context, Intent intent, boolean finishActivity, InterstialAdHelper adHelper) {
        try {
            if (MainApplication.getInstance().requestNewInterstitial()) {
                // requestNewInterstitial has already called show(), so this listener is attached
                // while the ad is on screen and replaces the one LoadAds installed.
                MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        Share.isInertialShow = false;
                        // Drops the listener, the ad and its request, then LoadAds builds and
                        // starts loading a new interstitial before control returns to the caller.
                        MainApplication.getInstance().mInterstitialAd.setAdListener(null);
                        MainApplication.getInstance().mInterstitialAd = null;
                        MainApplication.getInstance().ins_adRequest = null;
                        MainApplication.getInstance().LoadAds();

                        adHelper.iOnClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                });
            } else {

                adHelper.iOnClosed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the Audience Network ad, or hands over to the Google path when it cannot be shown. On
     * dismissal it starts the intent if one is given, finishes the activity when finishActivity is
     * true, and then notifies the helper.
     */
    private static void openFBAd(Activity context, Intent intent, boolean finishActivity, Dialog progressDialog, InterstialAdHelper adHelper) {
        // requestNewInterstitialfb shows the ad as a side effect and returns true, after which
        // this listener replaces the logging one set in LoadAdsFb; a false result means no ad was
        // shown and the Google path is tried instead.
        if (MainApplication.getInstance().requestNewInterstitialfb()) {
            MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    Share.isInertialShow = false;
                    // The dismissed ad object is discarded and LoadAdsFb at once creates and loads
                    // a replacement, so a later loadFBInterstitial can find a loaded ad.
                    MainApplication.getInstance().mInterstitialAdfb.setAdListener(null);
                    MainApplication.getInstance().mInterstitialAdfb = null;
                    MainApplication.getInstance().LoadAdsFb();
                    Log.e("loadFBInterstitial", "onInterstitialDismissed");
                    if (!context.isFinishing()) {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();

                            }
                        }
                    }

                    // Order here: the next activity is started before the current one finishes,
                    // the transition is applied in every case, even when intent is null, and only
                    // then is the helper told the ad closed.
                    if (intent != null) {
                        context.startActivity(intent);
                    }

                    if (finishActivity) {
                        context.finish();
                    }
                    context.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    adHelper.iOnClosed();

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("loadFBInterstitial", "onAdLoaded");
                }


                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("loadFBInterstitial", "onError code ==> " + adError.getErrorCode());
                    Log.e("loadFBInterstitial", "onError message ==> " + adError.getErrorMessage());
                    if (!context.isFinishing()) {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();

                            }
                        }
                    }
                    // On an error the dialog is cleaned up and the Google interstitial is tried
                    // with the same intent, flag and helper.
                    loadGoogleInterstitial(context, intent, finishActivity, adHelper);
                }
            });
        } else {
            loadGoogleInterstitial(context, intent, finishActivity, adHelper);
        }
    }

    /**
     * Creates a new Google interstitial with the unit id from resources, starts loading it and
     * attaches a listener. Nothing is created when the is_ads_removed preference exists and is
     * true; any exception is swallowed silently.
     */
    public void LoadAds() {
        // Example: key absent gives true; key present and false gives true; key present and true
        // gives false.
        boolean loadGoogleAds = !SharedPrefs.contain(getApplicationContext(), "is_ads_removed")
                || !SharedPrefs.getBoolean(getApplicationContext(), "is_ads_removed");
        if (loadGoogleAds) {
            try {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
                // Each addTestDevice call marks one device identifier for test ads in this
                // request.
                ins_adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("E1691DF07D2BAA3BBC446A05C0D3C382")
                        .addTestDevice("41C7500B51539A9F5CB0AD3B3A41AD16")
                        .addTestDevice("646FBA6DCE0A2D59552E7E72610DE593")
                        .addTestDevice("51DA1E0EF04EE367C6F04190042028AC")
                        .addTestDevice("F9701196F3115D65D5AFA961BDCE26EE")
                        .addTestDevice("FB18274CE95D76AD79CBA10F7B5EB865")
                        .addTestDevice("DA56B91EA3FE633E629FC72947269D6C")
                        .addTestDevice("A7AECF43063412B5CCA58A5432CBB0FA")
                        .addTestDevice("786649AFBC9C50DABDBB1EF6A20E9DAA")
                        .addTestDevice("2933DBE94C1A1995A585E3CFD633477E")
                        .addTestDevice("A359B2FA4882EE48CF647EB30D26E2D3")
                        .addTestDevice("BE141496BC4055E2E7FB626069B35953")
                        .addTestDevice("74787213CBDC03CEFED445EF306E7E85")
                        .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                        .addTestDevice("E5C66857DC9A61C466D570475B2E8A23")
                        .addTestDevice("399E196F9A4DF7D3C04C6B894470453E")
                        .addTestDevice("AC17DF86093EDE2F327F3061ED385AEF")
                        .addTestDevice("8681FBA75C1D70011FED35F833588AAA")
                        .addTestDevice("CF1C7A56F28447E37333F91589A9E56A")
                        .addTestDevice("517048997101BE4535828AC2360582C2")
                        .addTestDevice("8B3A16A31B8D393817AD36D20B3EE170")
                        .addTestDevice("08D163B23DF97F47322410A437FB763F")
                        .addTestDevice("F73FBEC01993C68054007761F556A05E")
                        .addTestDevice("CE4BF08FF7DD10A9C36F2F98AC55C13F")
                        .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                        .addTestDevice("DDC422D88ACF61BD81E9295F24402181")
                        .addTestDevice("B06AFB9BDE24C387721D9143CC3ECEF3")
                        .addTestDevice("E1691DF07D2BAA3BBC446A05C0D3C382")
                        .addTestDevice("56A97CB92682EF8B74475A240BF15B5D")
                        .addTestDevice("744175DDDACBD6BD8DE72ECE8301F456")
                        .addTestDevice("4270DA34449208A1686EDC6451FA7644")
                        .addTestDevice("E50A16CD2EB4B309989A8972410F2E32")
                        .addTestDevice("EB6C21B43F6B6D2BA0CF6AB3D7E36393")
                        .addTestDevice("D076D8974630219EB7C2391EFB7AF295")
                        .build();

                // Load ads into Interstitial Ads
                mInterstitialAd.loadAd(ins_adRequest);
                // Default listener for a freshly loaded ad; loadGoogleInterstitial replaces it
                // once the ad is shown. Both close and load reset Share.isInertialShow to false.
                mInterstitialAd.setAdListener(new AdListener() {



                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                    }

                    @Override
                    public void onAdClosed() {
                        Share.isInertialShow = false;
                        super.onAdClosed();

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();

                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Share.isInertialShow = false;
                        Log.e("NEW TAG", "onAdLoaded: ----------------------------------------------------------------");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a new Audience Network interstitial with the placement id from resources, registers
     * device ids with AdSettings, starts loading and attaches a listener that only logs, apart
     * from resetting Share.isInertialShow on dismissal. Unlike LoadAds it does not check the
     * is_ads_removed preference; exceptions are logged.
     */
    public void LoadAdsFb() {
        try {
            mInterstitialAdfb = new com.facebook.ads.InterstitialAd(MainApplication.this, getString(R.string.inter_fb_ad));

            AdSettings.addTestDevice("5d759daab381fc498689930349584688");
            AdSettings.addTestDevice("f57104060e041141a9e96062d5e0f716");
            AdSettings.addTestDevice("8e456f716eedcdbca745939c8e002022");
            AdSettings.addTestDevice("db58f546621c85cdf8cb57e1ba3364c6");
            AdSettings.addTestDevice("920057bf09fc74924d72ad458ae120da");
            AdSettings.addTestDevice("3e5ac642-64aa-4b0a-8476-9fb3d0e53e43");
            AdSettings.addTestDevice("dcc12264-563e-4bd9-98c5-3d598240f6ec");
            AdSettings.addTestDevice("8087a332-8426-4410-8981-9a776f1008a6");
            AdSettings.addTestDevice("d8a7f604-2a73-49e6-9e43-ae822b4f4eb6");
            AdSettings.addTestDevice("4dfb599a-edf7-405f-91c3-988eb02049ac");
            AdSettings.addTestDevice("027e6e28-905d-450b-b587-911e36213802");
            AdSettings.addTestDevice("d4409a90-5fcf-4ff2-b1fd-3c0ce9f5a560");
            AdSettings.addTestDevice("0bfad72c-c5d5-40fe-a479-d297663a8ced");
            AdSettings.addTestDevice("e3f2108c-b0b3-4286-8fba-5941774321a9");

            mInterstitialAdfb.loadAd();
            mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                    Log.e("onInterstitialDisplayed", "--> onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    Share.isInertialShow = false;
                    Log.e("onInterstitialDismissed", "--> onInterstitialDismissed");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("onLoggingImpression", "--> onLoggingImpression");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("onAdLoaded", "--> onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("onAdClicked", "--> onAdClicked");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("FB interstitialAd", "onError --> " + adError.getErrorMessage());
                    Log.e("FB interstitialAd", "onError --> " + adError.getErrorCode());
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "LoadAdsFb: ==>> " + e.getMessage());
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds three hidden folders under the external storage root and creates any that are
     * missing, parents included. Example: with root /storage/emulated/0 the image path is
     * /storage/emulated/0/.DiaryWithLock/.images/ with a trailing slash, while the data and audio
     * paths end without one, so file names appended to those two need a separator. The mkdirs
     * results are not checked.
     */
    public void createDir() {
        imageSavedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + "DiaryWithLock" + "/.images/";
        dataSavedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + "DiaryWithLock" + "/.data";
        audioSavedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + "DiaryWithLock" + "/.audio";
        File imageDir = new File(imageSavedPath);
        if (!imageDir.exists()) imageDir.mkdirs();
        File dataDir = new File(dataSavedPath);
        if (!dataDir.exists()) dataDir.mkdirs();
        File audioDir = new File(audioSavedPath);
        if (!audioDir.exists()) audioDir.mkdirs();
    }

    /**
     * Starts from Share.isNeedToAdShow and, only when that is true, replaces it with the Google
     * interstitial's loaded state; an exception is printed and leaves the value from the first
     * step.
     */
    public boolean isLoaded() {
        boolean isLoad = Share.isNeedToAdShow(getApplicationContext());
        try {
            if (isLoad) {
                isLoad = mInterstitialAd.isLoaded() && mInterstitialAd != null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isLoad;
    }

    /**
     * Loaded state of the Audience Network interstitial; any exception, such as from a null ad,
     * yields false.
     */
    public boolean isLoadedfnad() {
        try {
            return mInterstitialAdfb.isAdLoaded() && mInterstitialAdfb != null;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Runs when the app as a whole goes to the background, through the ProcessLifecycleOwner
     * observer added in onCreate, and clears Share.ISSTARTED.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.e("dev_user", "onAppBackgrounded: onAppBackgrounded");
        Share.ISSTARTED = false;
    }

    /**
     * Counterpart on process start: sets Share.ISSTARTED before anything else.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Log.e("dev_user", "onAppForegrounded: onAppForegrounded");
        Share.ISSTARTED = true;
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        int importance = myProcess.importance;
    }

    /**
     * Start-up order matters: the singleton is stored before any other step so static helpers can
     * reach it, LoadAds runs before the ads-process check and so runs in either process, and
     * everything after that check runs only outside the Audience Network process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        String[] list;
        try {
            // Every file name in the backgrounds asset folder is appended to Share.bgs; an
            // IOException is printed and leaves the list unchanged.
            list = getAssets().list("backgrounds");
            Share.bgs.addAll(Arrays.asList(list));
        } catch (IOException e) {
            e.printStackTrace();
        }

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.ad_mob_ap_id));
        TypefaceUtil.overrideFont(getApplicationContext(), "serif", "RobotoSlabRegular.ttf");
        Share.initColor(this);
        // A VmPolicy built with no options turns off all VM-level StrictMode checks for the
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        // Set to true just before the first LoadAds; the ad listeners set it back to false on load
        // or close.
        Share.isInertialShow = true;
        LoadAds();
        // The Audience Network SDK can run in its own process, which also creates this
        // Application; there start-up stops here, skipping SDK init, the receiver and the TLS
        // setup.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            return;
        }

        AudienceNetworkAds.initialize(this);

        LoadAdsFb();
        // Create a PhoneUnlockedReceiver and register it
        PhoneUnlockedReceiver phoneUnlockedReceiver = new PhoneUnlockedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen-off broadcasts are delivered only to receivers registered at runtime, so the
        // receiver is registered here on the application context rather than declared in the
        // manifest.
        registerReceiver(phoneUnlockedReceiver, intentFilter);
        try {
            // Asks Google Play services to update the security provider, then creates a TLSv1.2
            // context with default managers and an engine that is not kept; each listed failure
            // type is printed and start-up continues.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {

            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the Google interstitial and returns true only when ads are needed and it has loaded;
     * otherwise, including on any exception, nothing is shown and false is returned.
     */
    public boolean requestNewInterstitial() {
        boolean loadGoogleAds = Share.isNeedToAdShow(getApplicationContext());
        try {
            if (loadGoogleAds) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    return true;
                }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same contract for the Audience Network ad but without the isNeedToAdShow check; exceptions
     * are swallowed silently.
     */
    public boolean requestNewInterstitialfb() {
        try {
            if (mInterstitialAdfb.isAdLoaded()) {
                mInterstitialAdfb.show();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
}

/*
 * Decides at startup whether the ad-removal product is owned, saves that in shared preferences and
 * then opens the login or home screen. onCreate sets up the full-screen layout, starts a
 * background advertising-ID lookup and binds the in-app billing service. When the service
 * connects, checkPurchases writes IS_ADS_REMOVED and schedules the next screen after 1 s if the
 * product is owned, or after 8 s otherwise. The pending launch is kept in pendingRunnable on a
 * single Handler, which onPause, onStop and onDestroy cancel. The paused flag then makes onResume
 * launch at once, and the BillingProcessor callbacks only log.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.billing.BillingIntents;
import com.valrebex.lock.book.password.secret.utils.PinChecker;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

public class Splash_screen extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private FirebaseAnalytics analytics;
    /**
     * Refers to the activity itself and is used as the context for the SharedPrefs calls in
     * onCreate.
     */
    private Context context = this;
    private String tag = "TAG";
    BillingProcessor billingProcessor;
    private ProgressBar progressBar;
    private TextView loadingText;
    private LoadingDots loadingDots;
    /**
     * Created at field initialisation on the main thread, so every delayed launch posted to it
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Each schedule call overwrites this field, so removeCallbacks in the lifecycle methods
     * cancels only the most recently posted launch.
     */
    Runnable pendingRunnable;
    /**
     * Set by onPause, onStop and onDestroy. onResume reads it to launch immediately, because the
     * delayed launch was removed when the activity paused.
     */
    private boolean paused = false;
    private IInAppBillingService billingService;
    /**
     * Filled from a string resource in onCreate. It is used both for the BillingProcessor fallback
     * check and for the logging in the billing callbacks.
     */
    String adsProductKey = "";
    /**
     * Passed to BillingProcessor and also decoded as the RSA public key in isSignatureValid, so it
     * must hold Base64 X.509 key bytes.
     */
    String licenseKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set, so these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        //initializing analytics
        analytics = FirebaseAnalytics.getInstance(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        loadingDots = (LoadingDots) findViewById(R.id.process_dots);

        AdIdTask task = new AdIdTask();
        task.execute();

        // Whenever a "pin" entry exists, "pin" is stored under the "lock" key before any screen is
        // chosen.
        if (SharedPrefs.contain(context, "pin")) {
            SharedPrefs.save(context, "lock", "pin");
        }

        adsProductKey = getString(R.string.ads_product_key);
        licenseKey = getString(R.string.licenseKey);
        // This activity is registered as the billing handler. Its callbacks only log, and
        // checkPurchases queries this processor only as a fallback.
        billingProcessor = new BillingProcessor(this, licenseKey, this);
        billingProcessor.initialize();
        // Navigation depends on this binding: a launch is scheduled only from the connection
        // callbacks.
        bindBillingService();
    }

    /**
     * Opens the login screen when a lock is set, otherwise the home screen.
     */
    private void launchNextScreen() {

        // Both branches call finish so the splash screen does not stay on the back stack.
        if (PinChecker.isLockEnabled(getApplicationContext())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }

    }

    private void bindBillingService() {
        try {
            // Any exception from building the intent or binding is printed and swallowed.
            bindService(BillingIntents.getBindIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("checkLoadAds:", "onServiceDisconnected");
            billingService = null;
            // Losing the connection falls back to the 8 s launch and leaves the stored flag as it
            // was.
            scheduleLongDelayLaunch();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder so that checkPurchases, called next, can query it straight away.
            billingService = IInAppBillingService.Stub.asInterface(service);
            checkPurchases();
        }
    };


    private void checkPurchases() {
        Log.e("checkLoadAds: ", "in-app purchase");
        Bundle bundle;
        try {
            // Requests API version 3 purchases of type "inapp" for this package. The null
            // continuation token asks for the first page.
            bundle = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int response = bundle.getInt("RESPONSE_CODE");
            Log.e("checkLoadAds:", "response --> " + response);

            // A response code of 0 means success. Any other code takes the 8 s path without
            // writing IS_ADS_REMOVED.
            if (response == 0) {
                ArrayList<String> purchaseItemList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    Log.e("checkLoadAds: ", "purchaseDataList --> " + purchaseDataList.get(i));
                }

                // When the service reports at least one purchase, the decision rests only on that
                // list and the method returns here. BillingProcessor is consulted only when the
                // list is empty.
                if (purchaseDataList.size() > 0) {
                    Log.e("checkLoadAds:", "load ads (purchased)");
                    boolean isPurchased = false;

                    // The item, data and signature lists are parallel by index. For example, with
                    // items [other, adsProductKey] and a valid signature at index 1, the loop sets
                    // isPurchased at i = 1 and breaks.
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = purchaseItemList.get(i);
                        // A matching SKU is not enough on its own: the purchase data must also
                        // verify against licenseKey.
                        if (sku.equals(getString(R.string.ads_product_key))
                                && isSignatureValid(purchaseData, signature)) {
                            isPurchased = true;
                            break;
                        }
                        Log.e("checkLoadAds: ", "sku --> " + sku);
                    }
                    if (isPurchased) {
                        SharedPrefs.save(this, SharedPrefs.IS_ADS_REMOVED, true);
                        scheduleShortDelayLaunch();
                    } else {
                        SharedPrefs.save(this, SharedPrefs.IS_ADS_REMOVED, false);
                        scheduleLongDelayLaunch();
                    }
                    return;
                }

                Log.e("checkLoadAds: ", "billingProcessor --> " + billingProcessor);
                // The fallback relies on BillingProcessor's own record of purchases for the same
                // product key.
                if (billingProcessor != null) {
                    Log.e("checkLoadAds:", "isPurchased --> " + billingProcessor.isPurchased(adsProductKey));
                    if (billingProcessor.isPurchased(adsProductKey)) {
                        // don't load ads
                        SharedPrefs.save(this, SharedPrefs.IS_ADS_REMOVED, true);
                        scheduleShortDelayLaunch();
                    } else {
                        Log.e("checkLoadAds:", "isPurchased else load ads");
                        // load ads
                        SharedPrefs.save(this, SharedPrefs.IS_ADS_REMOVED, false);
                        scheduleLongDelayLaunch();
                    }
                } else {
                    //load ads
                    Log.e("checkLoadAds:", "billingProcessor else load ads");
                    SharedPrefs.save(this, SharedPrefs.IS_ADS_REMOVED, false);
                    scheduleLongDelayLaunch();
                }

            } else {
                scheduleLongDelayLaunch();
            }
        } catch (Exception e) {
            e.printStackTrace();
            scheduleLongDelayLaunch();
        }
    }

    /**
     * Returns false instead of throwing when an input or the key is null or empty, or when
     * decoding or verification fails. It checks a SHA1withRSA signature over the UTF-8 bytes of
     * the purchase data, and both the key and the signature are Base64-decoded.
     */
    private boolean isSignatureValid(String signedData, String signature) {
        if (signedData == null || signature == null || licenseKey == null || licenseKey.isEmpty()) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(licenseKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Used when the product is owned: the next screen opens after 1000 ms.
     */
    private void scheduleShortDelayLaunch() {
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                launchNextScreen();
            }
        };

        handler.postDelayed(pendingRunnable, 1000);
    }

    /**
     * Used for every path where the product is not owned or the check failed: the next screen
     * opens after 8000 ms.
     */
    private void scheduleLongDelayLaunch() {
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                launchNextScreen();
            }
        };

        handler.postDelayed(pendingRunnable, 8000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // After any pause the delayed launch has already been cancelled, so resuming opens the
        // next screen at once instead of rescheduling.
        if (paused) {
            paused = false;
            launchNextScreen();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        paused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop repeats the pause handling, so the flag and the cancellation also hold when onPause
        // did not run first.
        paused = true;
        if (handler != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a queued launch from starting an activity after this one is
        // destroyed.
        paused = true;
        if (handler != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        Log.e("checkLoadAds: ", "onProductPurchased");
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.e("checkLoadAds: ", "onPurchaseHistoryRestored");
        // Only logs the processor's view of ownership. Navigation is not affected by this
        // callback.
        Log.e("checkLoadAds: ", "onPurchaseHistoryRestored isPurchased --> " + billingProcessor.isPurchased(adsProductKey));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e("checkLoadAds: ", "errorCode --> " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        Log.e("checkLoadAds:", "onBillingInitialized");
        // Logs ownership once the processor is ready. The actual decision happens in
        // checkPurchases.
        Log.e("checkLoadAds:", "onBillingInitialized isPurchased --> " + billingProcessor.isPurchased(adsProductKey));
    }

    /**
     * Fetches the advertising ID off the main thread, because getAdvertisingIdInfo blocks. The
     * result is only logged.
     */
    public class AdIdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // If the lookup failed, adInfo is still null. The NullPointerException is caught
                // and the method returns null, which onPostExecute logs as-is.
                return adInfo.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String advertId) {
            Log.e(tag, "onPostExecute: advertId   " + advertId);
            //advertId contains advertising id.
        }

    }


}

/*
 * Entry screen of the app, run before anything else. If a pin, pattern or fingerprint lock is
 * stored, it opens the matching unlock screen and finishes. Otherwise LetsGo schedules a repeating
 * notification and starts billing checks: a BillingProcessor, a bound billing service and, when
 * online, a BillingClient. Navigation is posted through setAdDelay as pendingRunnable on
 * timeoutHandler; onPause, onStop and onDestroy remove it, and onResume posts it again.
 * Subscription state is read in checkSkuDetails and reported by callSubscriptionAPI, whose reply
 * leads to startMain or startSplashHome. The ad tasks parse a server listing into the shared Share
 * lists and cache full-size images on external storage, which getData rescans.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.billing.InAppBillingHandler;
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
import com.valrebex.lock.book.password.secret.model.AdModel;
import com.valrebex.lock.book.password.secret.model.CategoryModel;
import com.valrebex.lock.book.password.secret.model.SubCatModel;
import com.valrebex.lock.book.password.secret.model.subscription.SubsciptionModel;
import com.valrebex.lock.book.password.secret.openad.AppOpenApplication;
import com.valrebex.lock.book.password.secret.openad.OnDismissListener;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.subscription.SubscriptionNewActivity;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.valrebex.lock.book.password.secret.webservices.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hindi.english.translate.language.word.dictionary.notification.NotificationJob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler, InterstialAdHelper {

    /**
     * Product id passed to isPurchased in the two billing-processor log lines; nothing in this
     * class assigns it after construction.
     */
    String productKeyPurchase = "";
    /**
     * Read from a string resource in LetsGo and handed to the BillingProcessor constructor.
     */
    String licenseKey = "";
    private Context context;
    /**
     * Filled by getData with the image files of one folder, sorted oldest first by lastModified.
     */
    private File[] allFiles;
    private String TAG = "TAG";
    /**
     * Built while the activity is constructed on the main thread, so runnables posted here run on
     * the UI thread and may start activities.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * The navigation currently waiting on timeoutHandler. setAdDelay sets it and nextScreen clears
     * it when it runs. onResume checks it to tell a navigation cancelled by a pause from one that
     * already ran.
     */
    Runnable pendingRunnable;
    /**
     * Set true by onPause, onStop and onDestroy. onResume clears it and posts the navigation again
     * only when a pendingRunnable is still waiting.
     */
    private boolean is_pause = false;
    /**
     * The three subscription product ids are loaded from string resources in LetsGo.
     * checkSkuDetails compares them case-insensitively against productId values.
     */
    private String productKeyMonth = "";
    private String productKeyMonthDiscount = "";
    private String productKeyYear = "";
    /**
     * Built only in the online branch of LetsGo, so it stays null when the device starts offline;
     * handlePurchase calls it directly.
     */
    BillingClient billingClient;
    /**
     * Interrupted in onStop when non-null.
     */
    private Thread background = null;
    private boolean isVerified = false;
    /**
     * Ad entries from the most recent server response; LoadAdData starts the image download only
     * when this list is non-empty.
     */
    private ArrayList<AdModel> list = new ArrayList<>();
    /**
     * The ad entries the image download walks. Offline_Data fills it from the cached JSON, and
     * LoadAdData fills it from a fresh response.
     */
    private ArrayList<AdModel> offline_list = new ArrayList<>();
    /**
     * Created and initialised in LetsGo. Its onBillingInitialized callback is what schedules
     * navigation in the normal startup path.
     */
    BillingProcessor billingProcessor;
    /**
     * Set when the bound billing service connects and cleared when it disconnects. checkSkuDetails
     * calls getSkuDetails on it inside a try block.
     */
    private IInAppBillingService mService;
    /**
     * Rebuilt from scratch on every checkAndRequestPermissions call; holds the storage permissions
     * that are not yet granted.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();

    /**
     * The lock check runs before super.onCreate. When a lock exists, the splash hands off to the
     * unlock screen without running any billing or ad code.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setStatusBarColor needs API 21, hence the version guard; on older devices the status bar
        // keeps its default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        // Saved as a Context so the anonymous listeners and AsyncTasks below can reach preferences
        // without qualifying the outer class.
        context = SplashScreenActivity.this;

        Log.e(TAG, "onCreate:  Share.FINGER_PRINT-> " + SharedPrefs.contain(context, "finger_print"));

        // Any one of the three lock keys routes to an unlock screen. The separate "lock" key then
        // picks which one, so pin and pattern must be recorded there to be chosen.
        if (SharedPrefs.contain(context, "pin") || SharedPrefs.contain(context, "pattern") || SharedPrefs.contain(context, "finger_print")) {
            // Static flags read by other screens; they are set before the unlock activity starts
            // so that activity sees them.
            Share.splashentry = true;
            Share.globalPause = false;
            // Matching is case-insensitive. Any "lock" value other than pin or pattern, including
            // one that is missing, falls through to the fingerprint screen.
            if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(context, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("remove", ""));

            } else if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(context, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("remove", "").putExtra("from", ""));
            } else {
                // The mode is set before launch so the new screen reads "unLock". A fingerprint
                // screen that is already open is finished first, and a fresh one starts with that
                // mode.
                FingerPrintActivity.forWhat = "unLock";
                if (FingerPrintActivity.activity != null) {
                    FingerPrintActivity.activity.finish();
                }
                startActivity(new Intent(context, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

            }
            // Finishing removes the splash from the back stack, so leaving the unlock screen does
            // not return here.
            finish();
        } else {
            // No lock is stored, so normal startup with billing and navigation follows.
            LetsGo();
        }
        // Runs in both branches, so the layout is inflated even after finish() was called above.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
    }

    /**
     * Starts the non-lock startup. Navigation is reached through setAdDelay, from
     * onBillingInitialized, from a billing-service disconnect, or directly when offline.
     */
    private void LetsGo() {
        // The instance is obtained only to initialise analytics; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);

        // A failure while building the notification schedule only prints a stack trace, and
        // startup continues.
        try {
            NotificationJob.Companion.Builder(this)
                    .setIntervalInDay(3)  // set interval(in day) of notification
                    .setHour(10).setMinute(0) // set hour/minute of the day, you want to notify that
                    .setIncludeToday(true) // set true/false to show notification for the current day
                    .setIcon(R.drawable.appicon)
                    .setTitle(getString(R.string.app_name))
                    .setShowBigText(true)
                    .setMessage(getString(R.string.notification_description))
                    .setStartActivity(SplashScreenActivity.class) // activity opened from the notification
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SharedPrefs.contain(context, "pin")) {
            SharedPrefs.save(context, "lock", "pin");
        }
        // Product ids are read before the billing objects are built because the billing callbacks
        // compare purchases against them.
        productKeyMonthDiscount = getString(R.string.ads_product_key_monthlydiscount);
        productKeyMonth = getString(R.string.ads_product_key_month);
        productKeyYear = getString(R.string.ads_product_key_year);
        licenseKey = getString(R.string.licenseKey);

        // This activity is the handler, so onBillingInitialized, onProductPurchased and the other
        // callbacks below are invoked on it.
        billingProcessor = new BillingProcessor(this, licenseKey, this);
        billingProcessor.initialize();

        // The service interface arrives later in billingServiceConnection; until then mService is
        // null.
        bindServices();


        // Online, a BillingClient is also started, and navigation waits for onBillingInitialized.
        // Offline, navigation is scheduled at once, and a later onBillingInitialized replaces it
        // through setAdDelay.
        if (NetworkManager.isInternetConnected(getApplicationContext())) {

            // Receives the outcome of purchase flows. Depending on the response code it forwards
            // purchases, refreshes subscription details or only logs.
            billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    System.out.print("newbillingonPurchasesUpdated");

                    // A null result cannot be read for a code, so the callback stops here.
                    if (billingResult == null) {
                        Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
                        return;
                    }

                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.OK:
                            // On OK, current subscriptions are fetched synchronously. When the
                            // callback's own list is non-null, each purchase from this fresh query
                            // is passed to handlePurchase.
                            Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                            System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            if (purchases != null) {
                                System.out.print("newbillingpurchases -->" + billingResult.getResponseCode());

                                for (Purchase purchase : queryPurchase.getPurchasesList()) {
                                    System.out.print("newbillingpurchases -->" + purchase);
                                    handlePurchase(purchase);
                                }

                            } else {
                                System.out.print("newbillingonPurchasesUpdated: purchases null");
                            }

                            break;

                        // These codes share one branch. When online, the BillingProcessor looks up
                        // transaction details for the last owned subscription id; with three ids
                        // owned that is index 2.
                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        case BillingClient.BillingResponseCode.ERROR:
                            if (NetworkManager.isInternetConnected(context)) {
                                System.out.println("tagcheckSkuDetails: subinnner");
                                List<String> listBuySubscriptions = billingProcessor.listOwnedSubscriptions();
                                if (listBuySubscriptions.size() > 0) {
                                    billingProcessor.getSubscriptionTransactionDetails(listBuySubscriptions.get(listBuySubscriptions.size() - 1));
                                }
                            }

                            System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " if 5 is onPause ");
                            break;
                        // A cancelled flow gets the same last-subscription lookup as the error
                        // codes above.
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            if (NetworkManager.isInternetConnected(context)) {
                                List<String> listBuySubscriptions = billingProcessor.listOwnedSubscriptions();
                                if (listBuySubscriptions.size() > 0) {
                                    billingProcessor.getSubscriptionTransactionDetails(listBuySubscriptions.get(listBuySubscriptions.size() - 1));
                                    System.out.println("tagcheckSkuDetails: subinnner");
                                }
                            }
                            System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            break;


                        // These codes and any unlisted code are only logged.
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        default:
                            System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            break;
                    }
                }
            }).enablePendingPurchases().build();
            // The connection is asynchronous; nothing below runs until onBillingSetupFinished
            // reports back.
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    System.out.print("newbillingonBillingSetupFinished -->");

                    // Only a successful setup continues. A failed setup leaves subscription
                    // checking undone, and navigation still comes from onBillingInitialized.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        System.out.print("newbillingonBillingSetupFinished -->" + billingResult.getResponseCode());

                        // The BillingClient is ready. You can query purchases here.
                        List<String> skuList = new ArrayList<>();
                        // Two fixed in-app ids are queried. checkSkuDetails, called on success,
                        // does not use this result list; it reads subscription details through
                        // mService instead.
                        skuList.add("premium_upgrade");
                        skuList.add("gas");

                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult1, List<SkuDetails> skuDetailsList) {
                                        // Process the result.

                                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                            System.out.print("newbillingcallSubscriptionAPI -->");
                                            checkSkuDetails();

                                        } else {
                                            System.out.print("newbillingcallSubscriptionAPI else-->");
                                        }
                                    }
                                });
                    }
                }

                // A disconnect is only logged, and the client is not reconnected here.
                @Override
                public void onBillingServiceDisconnected() {
                    System.out.print("newbillingdisconnected");
                }
            });

        } else {
            setAdDelay();
        }

    }

    /**
     * Rebuilds the ad lists from the JSON that LoadAdData cached under "Ad_data". It then starts
     * the image download if storage permissions are already granted.
     */
    private void Offline_Data() {
        // Text that is not valid JSON, or that lacks one of the keys read below, raises
        // JSONException, which is caught at the end. The lists stay as far as they were filled.
        String json = SharedPrefs.getString(context, "Ad_data");
        offline_list.clear();
        Share.al_ad_data.clear();

        try {

            JSONObject jsonObject = new JSONObject(json.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                // Entries whose package_name equals this app's own package are skipped, so the app
                // never advertises itself.
                if (!getApplicationContext().getPackageName().equals(jo.getString("package_name"))) {
                    AdModel ad = new AdModel();
                    ad.setApp_link(jo.getString("app_link"));
                    ad.setThumb_image(jo.getString("thumb_image"));
                    ad.setFull_thumb_image(jo.getString("full_thumb_image"));
                    ad.setPackage_name(jo.getString("package_name"));
                    ad.setName(jo.getString("name"));

                    offline_list.add(ad);
                    Share.al_ad_data.add(ad);
                }
            }

            // The download starts only when both storage permissions are already held; this method
            // does not ask for them.
            if (checkAndRequestPermissions()) {
                new DownLoadFullAdDataWithPermisssion().execute("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The result of bindService is not checked. An exception is printed, and mService then stays
     * null.
     */
    private void bindServices() {
        try {
            bindService(InAppBillingHandler.getBindServiceIntent(), billingServiceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored user id plus plan number, auto-renew flag, purchase time and trial string
     * to the server. The request runs asynchronously through Retrofit and does not block the
     * caller.
     */
    private void callSubscriptionAPI(int plan_id, boolean auto_renew, String purchase_date, String trial_days) {
        ApiClient.getClient().subscriptionAllow(SharedPrefs.getString(context, "user_id"), plan_id, auto_renew, purchase_date, trial_days).enqueue(new Callback<SubsciptionModel>() {
            @Override
            public void onResponse(@NonNull Call<SubsciptionModel> call, @NonNull Response<SubsciptionModel> response) {
                // A null body, for example on an HTTP error, ends the callback without navigating.
                if (response.body() != null) {
                    Log.e(TAG, "onResponse: body apiiiiii");
                    // Both the outer response code and the inner status code must be "1" for
                    // startMain. Any other value on either level leads to startSplashHome.
                    if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                        if (response.body().getData().getStatus_code().equalsIgnoreCase("1")) {
                            startMain();
                            System.out.println(TAG + "onResponse:  subscription running" + response.body().getData().status_message);
                            return;
                        } else {
                            //subscription cancel
                            Log.e(TAG, "onResponse: subscription cancel");
                            Log.e("startSplashHome", "checkSkuDetails: 6");
                             startSplashHome();
                        }
                    } else {
                        Log.e(TAG, "onResponse: SubsciptionModel else -->" + response.body().getResponseMessage());
                        Log.e("startSplashHome", "checkSkuDetails: 7");

                         startSplashHome();
                    }
                }
            }

            // A network failure is only logged; this call then starts no navigation.
            @Override
            public void onFailure(@NonNull Call<SubsciptionModel> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * Tracks the bound billing service. A disconnect both drops the interface and schedules
     * navigation, so the splash still moves on.
     */
    ServiceConnection billingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // setAdDelay replaces any navigation already waiting, so this does not stack a second
            // jump.
            Log.e("checkLoadAds:", "onServiceDisconnected");
            mService = null;
            setAdDelay();
        }
    };

    /**
     * Saves trial length and prices for the three subscription ids, then reads ownership from the
     * BillingProcessor. It records the plan in preferences and may report it to the server. Any
     * exception, including a null mService, is caught at the bottom and skips everything after the
     * point where it was thrown.
     */
    private void checkSkuDetails() {
        try {
            // Order does not matter here; results are matched back by productId below.
            ArrayList<String> skuList = new ArrayList<> ();
            skuList.add(getResources().getString(R.string.ads_product_key_monthlydiscount));
            skuList.add(getResources().getString(R.string.ads_product_key_month));
            skuList.add(getResources().getString(R.string.ads_product_key_year));
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skuList);

            // API version 3 with item type "subs". The reply is a Bundle holding a response code
            // and JSON strings.
            Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", query);

            int responseCode = skuDetails.getInt("RESPONSE_CODE");
            // In this Bundle API, 0 means success. Any other code skips the price and trial
            // parsing, but the ownership checks below still run.
            if (responseCode == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");
                Log.i(TAG, "checkSkuDetails: 11: " + responseList.toString());
                for (int i = 0; i < responseList.size(); i++) {
                    String thisResponse = responseList.get(i);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(thisResponse);

                        // Get free trial period value
                        if (object.has("freeTrialPeriod")) {
                            System.out.print("checkSkuDetails: MONTH TRIAL : " + object.getString("freeTrialPeriod"));
                            // freeTrialPeriod is an ISO 8601 period, so "P7D" becomes "7D". The
                            // key is rewritten for every entry, so the last entry wins. Example:
                            // if only the first of three entries has "P3D", the stored value ends
                            // as "0D".
                            String days = object.getString("freeTrialPeriod").replace("P", "");
                            System.out.print("checkSkuDetails: MONTH text : " + days);
                            SharedPrefs.save(this, "free_trial_days", days);
                        } else {
                            //no any trial period
                            System.out.print("checkSkuDetails: MONTH TRIAL : none");
                            SharedPrefs.save(this, "free_trial_days", "0D");
                        }


                        // Each price is stored under its own key when the entry's productId
                        // matches one of the three configured ids; other ids are ignored.
                        if (object.getString("productId").equalsIgnoreCase(productKeyMonthDiscount)) {
                            Log.e(TAG, "checkSkuDetails: WEEK DISCOUNT PRICE : " + object.getString("price"));
                            String price = object.getString("price");
                            SharedPrefs.save(context, "price_month_discount", price);
                        }

                        if (object.getString("productId").equalsIgnoreCase(productKeyMonth)) {
                            Log.e(TAG, "checkSkuDetails: MONTH PRICE : " + object.getString("price"));
                            String price = object.getString("price");
                            SharedPrefs.save(context, "price_month", price);
                        }

                        if (object.getString("productId").equalsIgnoreCase(productKeyYear)) {
                            Log.e(TAG, "checkSkuDetails: YEAR PRICE : " + object.getString("price"));
                            String price = object.getString("price");
                            SharedPrefs.save(context, "price_year", price);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Owned one-time products are checked first. The subscription branch runs only when
            // listOwnedProducts is empty.
            if (billingProcessor != null) {
                List<String> inAppLists = billingProcessor.listOwnedProducts();
                if (inAppLists.size() > 0) {
                    // Only the first owned product is examined. Plan id "4" is saved when it is
                    // the year id and isPurchased agrees. Nothing in this branch starts
                    // navigation.
                    TransactionDetails subscriptionTransactionDetails = billingProcessor.getPurchaseTransactionDetails(inAppLists.get(0));
                    if (subscriptionTransactionDetails != null) {
                        if (subscriptionTransactionDetails.productId.equalsIgnoreCase(productKeyYear)) {
                            if (billingProcessor.isPurchased(productKeyYear)) {
                                SharedPrefs.save(context, "is_auto_renew_year", subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing);
                                SharedPrefs.save(context, "purchased_plan_id", "4");
                            }
                        }
                    } else {
                        // No transaction details for the first owned product means the free plan:
                        // id "1" and no year auto-renewal.
                        SharedPrefs.save(context, "is_auto_renew_year", false);
                        SharedPrefs.save(context, "purchased_plan_id", "1");
                    }
                } else {
                    // The last id in the owned-subscriptions list is treated as the current
                    // subscription.
                    List<String> listBuySubscriptions = billingProcessor.listOwnedSubscriptions();
                    Log.e(TAG, "checkSkuDetails: listBuySubscriptions size ::  " + listBuySubscriptions.size());
                    if (listBuySubscriptions.size() > 0) {
                        TransactionDetails subscriptionTransactionDetails = billingProcessor.getSubscriptionTransactionDetails(listBuySubscriptions.get(listBuySubscriptions.size() - 1));
                        if (subscriptionTransactionDetails != null) {


                            // Debug dump of the transaction; these prints do not affect the
                            // outcome.
                            System.out.print(TAG + "checkSkuDetails:  developerPayload :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.developerPayload);
                            System.out.print(TAG + "checkSkuDetails:  orderId :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.orderId);
                            System.out.print(TAG + "checkSkuDetails:  productId :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.productId);
                            System.out.print(TAG + "checkSkuDetails:  packageName :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.packageName);
                            System.out.print(TAG + "checkSkuDetails:  purchaseToken :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseToken);
                            System.out.print(TAG + "checkSkuDetails:  autoRenewing :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing);
                            System.out.print(TAG + "checkSkuDetails:  purchaseTime :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime.toGMTString());
                            System.out.print(TAG + "checkSkuDetails:  purchaseState :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseState);
                            System.out.print(TAG + "checkSkuDetails:  responseData :: -> " + subscriptionTransactionDetails.purchaseInfo.responseData);
                            System.out.print(TAG + "checkSkuDetails:  signature :: -> " + subscriptionTransactionDetails.purchaseInfo.signature);
                            System.out.print(TAG + "checkSkuDetails:  describeContents :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.describeContents());

                        }
                        // Both checks must pass: the processor reports the last id as subscribed,
                        // and loadOwnedPurchasesFromGoogle returns true. Otherwise every
                        // auto-renew flag is cleared and the free plan is saved.
                        if (billingProcessor.isSubscribed(listBuySubscriptions.get(listBuySubscriptions.size() - 1)) && billingProcessor.loadOwnedPurchasesFromGoogle()) {
                            Log.e(TAG, "checkSkuDetails:  isSubscribed :: -> true");
                            Log.e(TAG, "checkSkuDetails: subscriptionTransactionDetails is not null---- ");
                            // Plan numbers differ between server and preferences. Month-discount
                            // sends plan 1 and saves id "5". Month sends 2 and saves "3". Year
                            // sends 3 and saves "4".
                            if (subscriptionTransactionDetails.purchaseInfo.purchaseData.productId.equalsIgnoreCase(productKeyMonthDiscount)) {
                                Log.e(TAG, "checkSkuDetails: product week discount match ");

                                if (billingProcessor.isSubscribed(productKeyMonthDiscount)) {
                                    Log.e(TAG, "checkSkuDetails:  product week discount is subscribed --");

                                    // When auto-renewing, the server is told and the flags are
                                    // saved. When not auto-renewing, only the server call is made,
                                    // and only when online. Navigation then comes from the server
                                    // reply.
                                    if (subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing) {
                                        System.out.println("tagcheckSkuDetails: innner1  ffgf");

                                        callSubscriptionAPI(1, subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing, subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime.toGMTString(), SharedPrefs.getString(this, "free_trial_days"));

                                        SharedPrefs.save(context, "is_auto_renew_month_discount", subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing);
                                        SharedPrefs.save(context, "purchased_plan_id", "5");
                                    } else {
                                        if (NetworkManager.isInternetConnected(context)) {

                                            System.out.println("tagcheckSkuDetails: subinnner");
                                            callSubscriptionAPI(1, subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing, subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime.toGMTString(), SharedPrefs.getString(this, "free_trial_days"));
                                        }
                                    }
                                } else {
                                    Log.e("startSplashHome", "checkSkuDetails: 1");
                                    startSplashHome();
                                }
                            } else if (subscriptionTransactionDetails.purchaseInfo.purchaseData.productId.equalsIgnoreCase(productKeyMonth)) {
                                // Same pattern as the discount plan, with server plan 2 and stored
                                // plan id "3".
                                Log.e(TAG, "checkSkuDetails: product month sub match ");

                                if (billingProcessor.isSubscribed(productKeyMonth)) {
                                    Log.e(TAG, "checkSkuDetails:  product month subscribed --");
                                    if (subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing) {
                                        Log.e("tag", "checkSkuDetails: innner1  ffgf");

                                        callSubscriptionAPI(2, subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing, subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime.toGMTString(), SharedPrefs.getString(this, "free_trial_days"));

                                        SharedPrefs.save(context, "is_auto_renew_month", subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing);
                                        SharedPrefs.save(context, "purchased_plan_id", "3");
                                    } else {
                                        Log.e("tag", "checkSkuDetails: innner");

                                        if (NetworkManager.isInternetConnected(context)) {
                                            System.out.println("tagcheckSkuDetails: subinnner");
                                            callSubscriptionAPI(2, subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing, subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime.toGMTString(), SharedPrefs.getString(this, "free_trial_days"));
                                        }
                                    }
                                } else {
                                    Log.e("startSplashHome", "checkSkuDetails: 2");
                                    startSplashHome();
                                }
                            } else if (subscriptionTransactionDetails.purchaseInfo.purchaseData.productId.equalsIgnoreCase(productKeyYear)) {
                                // Same pattern with server plan 3 and stored plan id "4". A
                                // productId matching none of the three ids saves nothing and
                                // starts nothing here.
                                Log.e(TAG, "checkSkuDetails: product year match ");

                                if (billingProcessor.isSubscribed(productKeyYear)) {
                                    Log.e(TAG, "checkSkuDetails:  year is subscribed --");

                                    if (subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing) {
                                        Log.e("tag", "checkSkuDetails: innner1  ffgf");
                                        callSubscriptionAPI(3, subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing, subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime.toGMTString(), SharedPrefs.getString(this, "free_trial_days"));
                                        SharedPrefs.save(context, "is_auto_renew_year", subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing);
                                        SharedPrefs.save(context, "purchased_plan_id", "4");
                                    } else {
                                        Log.e("tag", "checkSkuDetails: innner");

                                        if (NetworkManager.isInternetConnected(context)) {
                                            System.out.println("tagcheckSkuDetails: subinnner");
                                            callSubscriptionAPI(3, subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing, subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime.toGMTString(), SharedPrefs.getString(this, "free_trial_days"));
                                        }
                                    }
                                } else {
                                    Log.e("startSplashHome", "checkSkuDetails: 3");
                                    startSplashHome();
                                }
                            }
                        } else {
                            // Every auto-renew flag is reset and the free plan id "1" is saved
                            // before moving on without ads removed.
                            Log.e(TAG, "checkSkuDetails:  isSubscribed :: -> false");
                            Log.e(TAG, "checkSkuDetails: subscriptionTransactionDetails is NULL WHAT TO DO NOW !!!");
                            SharedPrefs.save(context, "is_auto_renew_week", false);
                            SharedPrefs.save(context, "is_auto_renew_month_discount", false);
                            SharedPrefs.save(context, "is_auto_renew_month", false);
                            SharedPrefs.save(context, "is_auto_renew_year", false);
                            SharedPrefs.save(context, "purchased_plan_id", "1");
                            Log.e("startSplashHome", "checkSkuDetails: 4");
                            startSplashHome();
                        }
                    } else {
                        // With no owned subscriptions, the same reset as above is saved. This
                        // branch does not call startSplashHome, so navigation is left to the delay
                        // scheduled by setAdDelay.
                        Log.e(TAG, "checkSkuDetails:  isSubscribed :: -> false");
                        Log.e(TAG, "checkSkuDetails: SIZE  zero of subscribe ------------");
                        SharedPrefs.save(context, "is_auto_renew_week", false);
                        SharedPrefs.save(context, "is_auto_renew_month_discount", false);
                        SharedPrefs.save(context, "is_auto_renew_month", false);
                        SharedPrefs.save(context, "is_auto_renew_year", false);
                        SharedPrefs.save(context, "purchased_plan_id", "1");
                        Log.e("startSplashHome", "checkSkuDetails: 5");
                    }
                }
            }

        } catch (Exception e) {
            // Covers a null mService, a null list from the service Bundle and any other runtime
            // failure, so the splash continues instead of crashing.
            e.printStackTrace();
        }
    }


    /**
     * The pending navigation is removed so it cannot start an activity from a destroyed splash.
     */
    @Override
    protected void onDestroy() {
        is_pause = true;
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(pendingRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isAppOpenAdShow true makes startSplashHome skip the app-open ad; moveNextScreen sets it
        // back to false.
        Share.isAppOpenAdShow = true;
        Share.isInertialShow = false;
        if (timeoutHandler != null) {
            // Removing the callback stops navigation while the app is in the background. onResume
            // posts it again because pendingRunnable is still set.
            timeoutHandler.removeCallbacks(pendingRunnable);
        }
        is_pause = true;
    }

    /**
     * Writes default display settings only for keys that are missing, so values the user already
     * changed are kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!SharedPrefs.contain(context, "text_color")) {
            SharedPrefs.save(context, "text_color", Color.parseColor("#000000"));
        }
        if (!SharedPrefs.contain(context, "text_size")) {
            // "number" is seeded together with text_size, so it is written only on the first
            // resume where text_size is missing.
            SharedPrefs.save(context, "text_size", 18);
            SharedPrefs.save(context, "number",15);
        }
        if (!SharedPrefs.contain(context, "is_line")) {
            SharedPrefs.save(context, "is_line", false);
        }
        if (!SharedPrefs.contain(context, "is_snow")) {
            SharedPrefs.save(context, "is_snow", true);
        }
        if (!SharedPrefs.contain(context, "language")) {
            SharedPrefs.save(context, "language", "en");
        }
        // A missing theme marks a first launch. The navigation methods read first_time and send
        // that user to LoginActivity instead of HomeActivity.
        if (!SharedPrefs.contain(context, "theme_number")) {
            SharedPrefs.save(context, "first_time", true);
            SharedPrefs.save(context, "theme_number", 2);
        }
        // The navigation that onPause removed is posted again.
        if (is_pause && pendingRunnable != null) {
            is_pause = false;
            setAdDelay();
        }
    }

    /**
     * Cancels the pending navigation as onPause does, and interrupts the background thread if one
     * was set.
     */
    @Override
    protected void onStop() {
        super.onStop();
        is_pause = true;
        // Need to stop thread here
        if (background != null) {
            background.interrupt();
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(pendingRunnable);
        }

    }

    /**
     * Marks ads as removed, so a later setAdDelay waits 1000 ms instead of 5000 ms. Then it opens
     * LoginActivity and closes the splash.
     */
    public void startMain() {
        SharedPrefs.save(context, "is_ads_removed", true);
        try {
            startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class).putExtra("fromWhere", "splash"));
            finish();
        } catch (Exception e) {
            Log.e(TAG, "run: " + e.getMessage());
        }
    }

    /**
     * Marks ads as not removed, then moves on. An app-open ad is shown first only when ads are
     * needed, the ad is not suppressed by isAppOpenAdShow and one is loaded.
     */
    public void startSplashHome() {
        Log.e("callCheck", "startSplashHome: call");
        SharedPrefs.save(context, "is_ads_removed", false);
        // With an ad shown, moveNextScreen runs from the dismiss callback. In every other case it
        // runs at once.
        if (Share.isNeedToAdShow(getApplicationContext())) {
            if (!Share.isAppOpenAdShow) {
                if (AppOpenApplication.appOpenManager.isAdAvailable()) {
                    AppOpenApplication.appOpenManager.showAdIfAvailable(SplashScreenActivity.this, new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            moveNextScreen();
                        }
                    });
                } else {
                    moveNextScreen();
                }
            } else {
                moveNextScreen();
            }
        } else {
            moveNextScreen();
        }
    }


    /**
     * Downloads the ad listing on a worker thread. A non-empty reply is handed to LoadAdData for
     * parsing.
     */
    private class GetAdData extends AsyncTask<String, Void, Void> {
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String url = "http://203.0.113.10/artwork_cache/api/AdvertiseNewApplications/17/" + getPackageName();

                // Only spaces are escaped before the URL is built; other characters are used as
                // they are.
                String url_encoded_link = url.replaceAll(" ", "%20");
                URL url1 = new URL(url_encoded_link);
                response = Webservice.GET(url1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG, "onPostExecute: ressss--->" + response.toString());
            // response stays "" when the request threw, so a failed download starts no parsing.
            if (!response.equals("")) {
                try {
                    new LoadAdData(response).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the server reply into the Share ad lists and caches the raw text. It then starts the
     * full-image download when allowed.
     */
    private class LoadAdData extends AsyncTask<String, Void, Void> {
        String response;

        public LoadAdData(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are cleared on the main thread before parsing starts on the worker
            // thread.
            list.clear();
            offline_list.clear();
        }


        @Override
        protected Void doInBackground(String... strings) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only status "1" replaces the shared lists and the cache. Any other status leaves
                // earlier data untouched.
                if (jsonObject.getString("status").equals("1")) {
                    Share.is_button_click = true;
                    Share.al_ad_data.clear();
                    Share.al_app_center_home_data.clear();
                    Share.al_app_center_data.clear();
                    Share.al_ad_package_name.clear();
                    // The raw reply is cached so Offline_Data can rebuild the lists later without
                    // the network.
                    SharedPrefs.save(context, "Ad_data", response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // This app's own package is filtered out here too.
                        if (!getApplicationContext().getPackageName().equals(jo.getString("package_name"))) {
                            AdModel ad = new AdModel();
                            ad.setApp_link(jo.getString("app_link"));
                            ad.setThumb_image(jo.getString("thumb_image"));
                            ad.setFull_thumb_image(jo.getString("full_thumb_image"));
                            ad.setPackage_name(jo.getString("package_name"));
                            ad.setName(jo.getString("name"));

                            list.add(ad);
                            offline_list.add(ad);
                            Share.al_ad_data.add(ad);
                            // A package is recorded as having a full image only when its
                            // full_thumb_image URL is non-empty.
                            if (jo.getString("full_thumb_image") != null && !jo.getString("full_thumb_image").equalsIgnoreCase("")) {
                                Share.al_ad_package_name.add(jo.getString("package_name"));
                            }
                        }
                    }


                    // Each category carries its own sub_category array and is added to
                    // al_app_center_data.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("app_center");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jo = jsonArray1.getJSONObject(i);

                        CategoryModel ad;
                        ad = new CategoryModel();
                        ad.setId(jo.getString("id"));
                        ad.setName(jo.getString("name"));
                        ad.setIs_active(jo.getString("is_active"));

                        ArrayList<SubCatModel> subCatModels = new ArrayList<>();
                        JSONArray jsonArray2 = jo.getJSONArray("sub_category");
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            JSONObject jo1 = jsonArray2.getJSONObject(j);
                            SubCatModel sub_ad = new SubCatModel();

                            sub_ad.setId(jo1.getString("id"));
                            sub_ad.setApp_id(jo1.getString("app_id"));
                            sub_ad.setPosition(jo1.getString("position"));
                            sub_ad.setName(jo1.getString("name"));
                            sub_ad.setIcon(jo1.getString("icon"));
                            sub_ad.setStar(jo1.getString("star"));
                            sub_ad.setInstalled_range(jo1.getString("installed_range"));
                            sub_ad.setApp_link(jo1.getString("app_link"));
                            sub_ad.setBanner_image(jo1.getString("banner_image"));

                            subCatModels.add(sub_ad);
                        }

                        ad.setSub_category(subCatModels);
                        Share.al_app_center_data.add(ad);
                    }

                    // Same structure as app_center, collected into al_app_center_home_data.
                    JSONArray jsonArray3 = jsonObject.getJSONArray("home");
                    for (int i = 0; i < jsonArray3.length(); i++) {
                        JSONObject jo = jsonArray3.getJSONObject(i);
                        CategoryModel ad;
                        ad = new CategoryModel();
                        ad.setId(jo.getString("id"));
                        ad.setName(jo.getString("name"));
                        ad.setIs_active(jo.getString("is_active"));

                        ArrayList<SubCatModel> subCatModels = new ArrayList<>();
                        JSONArray jsonArray2 = jo.getJSONArray("sub_category");
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            JSONObject jo1 = jsonArray2.getJSONObject(j);
                            SubCatModel sub_ad = new SubCatModel();

                            sub_ad.setId(jo1.getString("id"));
                            sub_ad.setApp_id(jo1.getString("app_id"));
                            sub_ad.setPosition(jo1.getString("position"));
                            sub_ad.setName(jo1.getString("name"));
                            sub_ad.setIcon(jo1.getString("icon"));
                            sub_ad.setStar(jo1.getString("star"));
                            sub_ad.setInstalled_range(jo1.getString("installed_range"));
                            sub_ad.setApp_link(jo1.getString("app_link"));
                            sub_ad.setBanner_image(jo1.getString("banner_image"));

                            subCatModels.add(sub_ad);
                        }
                        ad.setSub_category(subCatModels);
                        Share.al_app_center_home_data.add(ad);
                    }

                    // Only the first more_apps element is read. Its image comes from the key
                    // "banner", not "banner_image".
                    JSONArray jsonArray4 = jsonObject.getJSONArray("more_apps");

                    if (jsonArray4.length() > 0) {
                        JSONObject jo = jsonArray4.getJSONObject(0);

                        ArrayList<SubCatModel> subCatModels = new ArrayList<>();
                        JSONArray jsonArray2 = jo.getJSONArray("sub_category");
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            JSONObject jo1 = jsonArray2.getJSONObject(j);
                            SubCatModel sub_ad = new SubCatModel();

                            sub_ad.setId(jo1.getString("id"));
                            sub_ad.setApp_id(jo1.getString("app_id"));
                            sub_ad.setPosition(jo1.getString("position"));
                            sub_ad.setName(jo1.getString("name"));
                            sub_ad.setIcon(jo1.getString("icon"));
                            sub_ad.setStar(jo1.getString("star"));
                            sub_ad.setInstalled_range(jo1.getString("installed_range"));
                            sub_ad.setApp_link(jo1.getString("app_link"));
                            sub_ad.setBanner_image(jo1.getString("banner"));
                            subCatModels.add(sub_ad);
                        }
                        // The list is replaced only when more_apps is non-empty; an empty array
                        // keeps the earlier contents.
                        Share.more_apps_data.clear();
                        Share.more_apps_data.addAll(subCatModels);
                    }

                    // A missing key here or above throws to the catch below. Shared lists filled
                    // before that point keep what they had received so far.
                    JSONObject NtvAddObject = jsonObject.getJSONObject("native_add");
                    Share.ntv_img = NtvAddObject.getString("image");
                    Share.ntv_inglink = NtvAddObject.getString("playstore_link");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Parses the reply a second time on the main thread to check the status before starting
         * image downloads.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    // An empty list means nothing to download. The permission check then decides
                    // whether the download task runs.
                    if (list.size() > 0) {
                        Share.is_button_click = true;
                        if (checkAndRequestPermissions()) {
                            new DownLoadFullAdDataWithPermisssion().execute("");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true only when both storage permissions are granted. Example: write granted and read
     * denied leaves the list holding READ_EXTERNAL_STORAGE and returns false.
     */
    private boolean checkAndRequestPermissions() {
        listPermissionsNeeded.clear();
        int PermissionWriteExternal = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int PermissionReadExternal = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (PermissionWriteExternal != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (PermissionReadExternal != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // The list is only filled; nothing here shows a permission request.
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Fetches full-size ad images that are not yet on disk and saves them. It deletes files for
     * ads without an image URL, then refreshes the shared file lists.
     */
    private class DownLoadFullAdDataWithPermisssion extends AsyncTask<String, Void, Void> {

        /**
         * Both lists grow together, so index i of the bitmaps matches index i of the package
         * names.
         */
        ArrayList<Bitmap> al_ad_bitmap = new ArrayList<>();
        ArrayList<String> al_ad_image_name = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before each run; nothing in this class refills it.
            Share.al_ad_full_image_from_api.clear();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // The first scan fills al_ad_full_image_name, so images already on disk are not
                // fetched again.
                getData("SplashAdFull");


                al_ad_bitmap.clear();
                for (int j = 0; j < offline_list.size(); j++) {
                    if (offline_list.get(j).getFull_thumb_image() != null && !offline_list.get(j).getFull_thumb_image().equalsIgnoreCase("")) {
                        // The stored name is the package with dots replaced by underscores.
                        // "com.example.app" is looked up as "com_example_app", the form getData
                        // records after removing ".jpg".
                        if (!Share.al_ad_full_image_name.contains(offline_list.get(j).getPackage_name().replace(".", "_"))) {
                            // Glide's get() blocks until the 300x300 bitmap is ready, which is why
                            // this runs in doInBackground.
                            Bitmap bitmap = Glide.with(context).asBitmap().load(offline_list.get(j).getFull_thumb_image()).into(300, 300).get();
                            al_ad_bitmap.add(bitmap);
                            al_ad_image_name.add(offline_list.get(j).getPackage_name());
                        }
                    } else {
                        // An ad without a full image URL loses any image file saved for it
                        // earlier.
                        String filename_send = offline_list.get(j).getPackage_name().replace(".", "_") + ".jpg";

                        File mediaStorage = new File(Environment.getExternalStorageDirectory() + "/.AppsImages/SplashAdFull");
                        if (mediaStorage.exists()) {
                            File del_image = new File(mediaStorage, filename_send);
                            del_image.delete();
                        }
                    }
                }

                if (al_ad_bitmap.size() > 0) {
                    for (int i = 0; i < al_ad_bitmap.size(); i++) {
                        // Passing the index lets saveImage pick the package name that matches this
                        // bitmap.
                        saveImage(al_ad_bitmap.get(i), i, "Full_thumb", al_ad_image_name);
                    }
                }
                // A second scan picks up the files just written and drops the deleted ones.
                getData("SplashAdFull");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Writes one bitmap to the SplashAdFull folder under the package-derived name. It then rescans
     * the folder and returns the file's absolute path.
     */
    private String saveImage(Bitmap bitmap, int position, String type_image, ArrayList<String> al_temp) {

        // Example: "com.example.app" becomes "com_example_app.jpg".
        String imageName = al_temp.get(position).replace(".", "_");
        String Image_filename = imageName + ".jpg";

        File myDirfull = new File(Environment.getExternalStorageDirectory() + "/.AppsImages/SplashAdFull");
        if (!myDirfull.exists()) {
            myDirfull.mkdirs();
        }

        File saveimagefull = new File(myDirfull, Image_filename);
        String mImagePath_full = saveimagefull.getAbsolutePath();
        OutputStream out1 = null;

        try {
            out1 = new FileOutputStream(saveimagefull);
            // The bytes are PNG even though the name ends in .jpg. The quality value 100 has no
            // effect for the lossless PNG format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out1);
            out1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rescan runs once per saved image, so the Share lists match the folder after each
        // write.
        getData("SplashAdFull");
        return mImagePath_full;
    }

    /**
     * Acknowledges a purchased item that is not yet acknowledged, then consumes the purchase
     * token. When the consume succeeds, the last owned subscription is reported to the server as
     * plan 1.
     */
    void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // On a successful consume, looks up the last owned subscription and saves it as plan id
        // "5".
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                System.out.print("newbillingConsumeResponseListener");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    System.out.print("newbillingConsumeResponseListener  -->" + billingResult.getResponseCode());

                    // Reads the BillingProcessor's list, not the Purchase passed in, to decide
                    // what to report.
                    List<String> listBuySubscriptions = billingProcessor.listOwnedSubscriptions();
                    if (listBuySubscriptions.size() > 0) {
                        TransactionDetails subscriptionTransactionDetails = billingProcessor.getSubscriptionTransactionDetails(listBuySubscriptions.get(listBuySubscriptions.size() - 1));
                        if (subscriptionTransactionDetails != null) {


                            System.out.print(TAG + "checkSkuDetails:  developerPayload :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.developerPayload);
                            System.out.print(TAG + "checkSkuDetails:  orderId :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.orderId);
                            System.out.print(TAG + "checkSkuDetails:  productId :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.productId);
                            System.out.print(TAG + "checkSkuDetails:  packageName :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.packageName);
                            System.out.print(TAG + "checkSkuDetails:  purchaseToken :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseToken);
                            System.out.print(TAG + "checkSkuDetails:  autoRenewing :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing);
                            System.out.print(TAG + "checkSkuDetails:  purchaseTime :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime.toGMTString());
                            System.out.print(TAG + "checkSkuDetails:  purchaseState :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseState);
                            System.out.print(TAG + "checkSkuDetails:  responseData :: -> " + subscriptionTransactionDetails.purchaseInfo.responseData);
                            System.out.print(TAG + "checkSkuDetails:  signature :: -> " + subscriptionTransactionDetails.purchaseInfo.signature);
                            System.out.print(TAG + "checkSkuDetails:  describeContents :: -> " + subscriptionTransactionDetails.purchaseInfo.purchaseData.describeContents());

                        }

                        // Sends auto-renew as true, while the saved flag takes the transaction's
                        // own autoRenewing value.
                        callSubscriptionAPI(1, true, subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime.toGMTString(), SharedPrefs.getString(SplashScreenActivity.this, "free_trial_days"));
                        SharedPrefs.save(context, "is_auto_renew_month_discount", subscriptionTransactionDetails.purchaseInfo.purchaseData.autoRenewing);
                        SharedPrefs.save(context, "purchased_plan_id", "5");
                    }
                }
            }
        };

        // Only PURCHASED items are acknowledged. PENDING is logged, and other states fall through.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            System.out.print("newbillingPURCHASED");
            // An acknowledged purchase is not acknowledged again; the acknowledge result is
            // ignored.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseResponseListener listener1 = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                };
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener1);
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            System.out.print("newbillingPENDING");
        }


        // The consume is requested whatever the purchase state was above.
        billingClient.consumeAsync(consumeParams, listener);


    }


    /**
     * Billing errors are logged only; navigation still comes from the other callbacks.
     */
    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {
        Log.e("checkLoadAds: ", "errorCode --> " + i);
    }

    /**
     * Called once the BillingProcessor is ready, and the main trigger that schedules navigation in
     * the online path.
     */
    @Override
    public void onBillingInitialized() {
        Log.e("checkLoadAds:", "onBillingInitialized");
        Log.e("checkLoadAds:", "onBillingInitialized isPurchased --> " + billingProcessor.isPurchased(productKeyPurchase));
        // In the offline start this replaces the navigation already posted by LetsGo.
        setAdDelay();
    }

    /**
     * Clears login_one_sub so the navigation methods do not route to the subscription screen after
     * a purchase.
     */
    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        Log.e("checkLoadAds: ", "onProductPurchased");
        SharedPrefs.save(context, "login_one_sub", false);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.e("checkLoadAds: ", "onPurchaseHistoryRestored");
        Log.e("checkLoadAds: ", "onPurchaseHistoryRestored isPurchased --> " + billingProcessor.isPurchased(productKeyPurchase));
    }

    /**
     * Schedules nextScreen after a delay that depends on the ad state, replacing any navigation
     * already waiting.
     */
    private void setAdDelay() {
        Log.e("callCheck", "setAdDelay: call");
        // A second call (offline start, then billing) replaces the pending navigation, not adds one.
        timeoutHandler.removeCallbacks(pendingRunnable);
        // Example: with is_ads_removed false, navigation waits 5000 ms; with it true, it waits
        // 1000 ms. Both branches post the same runnable.
        if (!SharedPrefs.getBoolean(getApplicationContext(), "is_ads_removed")) {
            Log.e(TAG, "setAdDelay: IS_ADS_REMOVED false");
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    nextScreen();
                }
            };
            timeoutHandler.postDelayed(pendingRunnable, 5000);

        } else {
            Log.e(TAG, "setAdDelay: if");
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    nextScreen();
                }
            };
            timeoutHandler.postDelayed(pendingRunnable, 1000);
        }
    }

    /**
     * Routes in this order: first launch goes to LoginActivity, a pending login_one_sub goes to
     * SubscriptionNewActivity, anything else goes to HomeActivity. The same order applies with or
     * without an ad shown first.
     */
    private void nextScreen() {
        Log.e("callCheck", "nextScreen: call");
        // Cleared so onResume does not post a navigation that has already run.
        pendingRunnable = null;
        // Unlike startSplashHome, this path does not look at Share.isAppOpenAdShow before showing
        // the app-open ad.
        if (Share.isNeedToAdShow(getApplicationContext())) {
            if (AppOpenApplication.appOpenManager.isAdAvailable()) {
                AppOpenApplication.appOpenManager.showAdIfAvailable(SplashScreenActivity.this, new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The route is chosen only when the ad is dismissed, so preferences
                        // changed while the ad was up take effect.
                        if (SharedPrefs.getBoolean(context, "first_time")) {
                            Log.e("navflow", "nextScreen: 1");
                            Intent intent = new Intent(context, LoginActivity.class).putExtra("fromWhere", "splash");
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        } else if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                            Log.e("navflow", "nextScreen: 2");
                            Log.e(TAG, "run: Ad IS_LOGIN_ONE_SUB true");
                            SharedPrefs.save(context, "login_one_sub", false);
                            Intent intent = new Intent(context, SubscriptionNewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            Log.e("navflow", "nextScreen: 3");
                            Log.e(TAG, "run: Ad load IS_LOGIN_ONE_SUB false");
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            } else {
                // No ad is loaded, so the same routing runs at once.
                if (SharedPrefs.getBoolean(context, "first_time")) {
                    Log.e("navflow", "nextScreen: 1");
                    Intent intent = new Intent(context, LoginActivity.class).putExtra("fromWhere", "splash");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                    Log.e("navflow", "nextScreen: 2");
                    Log.e(TAG, "run: Ad IS_LOGIN_ONE_SUB true");
                    SharedPrefs.save(context, "login_one_sub", false);
                    Intent intent = new Intent(context, SubscriptionNewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Log.e("navflow", "nextScreen: 3");
                    Log.e(TAG, "run: Ad load IS_LOGIN_ONE_SUB false");
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            // Ads are not needed, so the same routing runs at once.
            if (SharedPrefs.getBoolean(context, "first_time")) {
                Log.e("navflow", "nextScreen: 1");
                Intent intent = new Intent(context, LoginActivity.class).putExtra("fromWhere", "splash");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                Log.e("navflow", "nextScreen: 2");
                Log.e(TAG, "run: Ad IS_LOGIN_ONE_SUB true");
                SharedPrefs.save(context, "login_one_sub", false);
                Intent intent = new Intent(context, SubscriptionNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                Log.e("navflow", "nextScreen: 3");
                Log.e(TAG, "run: Ad load IS_LOGIN_ONE_SUB false");
                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Rebuilds the two shared image lists from one folder under external storage. Both are cleared
     * first, so a missing or empty folder leaves them empty.
     */
    private void getData(String foldername) {
        // Clearing first means the lists reflect only what is on disk now, not earlier scans.
        Share.al_ad_full_image_from_storage.clear();
        Share.al_ad_full_image_name.clear();
        File folder = new File(Environment.getExternalStorageDirectory() + "/.AppsImages/" + foldername);
        if (folder.exists()) {


            // Only .jpg, .jpeg and .png names are kept.
            allFiles = folder.listFiles((dir, name) -> {
                boolean b = false;
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    b = true;
                }
                return b;
            });

            // Sorted by modification time, oldest first, so the lists follow the order the files
            // were saved.
            Arrays.sort(allFiles, (file1, file2) -> Long.compare(file1.lastModified(), file2.lastModified()));
            if (allFiles.length > 0) {

                // Storage files are collected only for the SplashAdFull folder. For any other
                // folder both lists stay empty.
                if (foldername.equalsIgnoreCase("SplashAdFull")) {

                    for (File file : allFiles) {
                        // Reverses the saved name to compare with this app's package. Example:
                        // "com_example_app.jpg" becomes "com.example.app". A file named after this
                        // app is left out.
                        String filename = file.getName().replace("_", ".").replace(".jpg", "");
                        if (!filename.equals(getPackageName())) {
                            Share.al_ad_full_image_from_storage.add(file);
                        }
                    }
                }

                // Names are stored without ".jpg", as in "com_example_app", which is the form the
                // download task checks. A .png file keeps its extension.
                for (int i = 0; i < Share.al_ad_full_image_from_storage.size(); i++) {
                    String filename = Share.al_ad_full_image_from_storage.get(i).getName();
                    filename = filename.replace(".jpg", "");
                    Share.al_ad_full_image_name.add(filename);
                }
            }
        }
    }

    private String getSignature() {
        return "AhBjwueyBFzF5aHJWtd8OyT4Oc4=";
    }

    /**
     * InterstialAdHelper callback fired when an interstitial closes; it routes on through the
     * private startActivity overload.
     */
    @Override
    public void iOnClosed() {
        startActivity();
    }

    @Override
    public void iOnFailed() {
    }

    @Override
    public void iOnLoad() {
    }

    /**
     * A no-argument overload, separate from Activity.startActivity(Intent). It opens LoginActivity
     * when ads are needed, otherwise HomeActivity with loadChange set.
     */
    private void startActivity() {
        if (Share.isNeedToAdShow(getApplicationContext())) {
            startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class).putExtra("fromWhere", "splash"));
            finish();
        } else {
            Log.e(TAG, "startActivity: homeactivity ");
            startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class).putExtra("loadChange", true).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
    }

    /**
     * Same three-way routing as nextScreen. It also resets the app-open ad flag for users past
     * their first launch.
     */
    public void moveNextScreen() {
        Log.e("callCheck", "NextScreen: call");
        if (SharedPrefs.getBoolean(context, "first_time")) {
            Intent intent = new Intent(context, LoginActivity.class).putExtra("fromWhere", "splash");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            // Resetting the flag lets a later startSplashHome show the app-open ad again.
            Share.isAppOpenAdShow = false;
            if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                Log.e(TAG, "run: Ad IS_LOGIN_ONE_SUB true");
                SharedPrefs.save(context, "login_one_sub", false);
                Intent intent = new Intent(context, SubscriptionNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                Log.e(TAG, "run: Ad load IS_LOGIN_ONE_SUB false");
                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }

    }
}

/*
 * Decides where the app goes at launch. If a pin, pattern or fingerprint key is stored, it hands
 * over to the matching lock screen and finishes. Otherwise it schedules a reminder notification,
 * starts two billing libraries and a bound billing service, and later routes to login,
 * subscription or home. Two paths can start the next screen: a delayed runnable posted by
 * setAdDelay that ends in nextScreen, and a subscription check (checkSkuDetails) whose server
 * reply ends in startMain or startSplashHome. SharedPrefs carries prices, plan id, auto-renew
 * flags and the first_time and login_one_sub switches between these steps, and pausing removes the
 * pending runnable while resuming posts it again.
 */
package com.valrebex.lock.book.password.secret

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.vending.billing.IInAppBillingService
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.valrebex.lock.book.password.secret.activity.FingerPrintActivity
import com.valrebex.lock.book.password.secret.activity.HomeActivity
import com.valrebex.lock.book.password.secret.activity.LoginActivity
import com.valrebex.lock.book.password.secret.activity.PatternActivity
import com.valrebex.lock.book.password.secret.activity.PinActivity
import com.valrebex.lock.book.password.secret.api.ApiClient
import com.valrebex.lock.book.password.secret.billing.InAppBillingHandler
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper
import com.valrebex.lock.book.password.secret.model.AdModel
import com.valrebex.lock.book.password.secret.model.subscription.SubsciptionModel
import com.valrebex.lock.book.password.secret.openad.AppOpenApplication
import com.valrebex.lock.book.password.secret.openad.OnDismissListener
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs
import com.valrebex.lock.book.password.secret.subscription.SubscriptionNewActivity
import com.valrebex.lock.book.password.secret.utils.NetworkManager
import com.valrebex.lock.book.password.secret.utils.Share
import com.google.firebase.analytics.FirebaseAnalytics
import com.hindi.english.translate.language.word.dictionary.notification.NotificationJob

import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * As the BillingProcessor handler it receives onBillingInitialized, which is the usual trigger for
 * the delayed navigation. As the InterstialAdHelper it receives iOnClosed, which leads to the
 * private startActivity; iOnLoad and iOnFailed do nothing.
 */
class SplashScreenActivity2 : AppCompatActivity(), BillingProcessor.IBillingHandler, InterstialAdHelper {

    private var isVerified = false
    private var allFiles: Array<File>? = null

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. checkSkuDetails dereferences
     * it with !!, so a check that runs before the service connects throws inside that method's try
     * and is caught there. In that case no prices, plan id or flags are written and no screen is
     * started by that call.
     */
    private var mService: IInAppBillingService? = null
    /**
     * The navigation currently posted by setAdDelay. nextScreen sets it to null as soon as it
     * runs, so onResume can tell whether a navigation is still waiting to be reposted.
     */
    var runnable: Runnable? = null
    private var background: Thread? = null
    private var context: Context? = null
    private val TAG: String = "TAG"
    /**
     * Set to true by onPause, onStop and onDestroy. onResume reposts the navigation only when this
     * flag is true and a runnable is still pending, then clears the flag.
     */
    private var is_pause = false

    /**
     * Created with no looper argument while the activity is being constructed, so it posts to the
     * main thread. That lets nextScreen start activities directly from the posted runnable.
     */
    private val timeoutHandler = Handler()

    var ProductKey: String = ""
    /**
     * Filled from resources in LetsGo and passed to the BillingProcessor constructor, so it must
     * be set before initialize is called.
     */
    var LicenseKey: String = ""

    var billingProcessor: BillingProcessor? = null
    /**
     * These three subscription ids are read from resources in LetsGo. checkSkuDetails compares
     * store product ids against them, ignoring case, to choose which price key and plan id to
     * save. Until LetsGo runs they hold nothing to match against.
     */
    private var productKeyMonth: String = ""
    private var productKeyMonthDiscount: String = ""
    private var productKeyYear: String = ""

    private val list: java.util.ArrayList<AdModel> = ArrayList()
    private val offline_list: java.util.ArrayList<AdModel> = ArrayList()
    /**
     * A single worker thread that delivers the biometric prompt callbacks. Because of it, those
     * callbacks must switch to the UI thread before touching views or showing Toasts.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()


    /**
     * The lock check runs before super.onCreate, so a locked launch starts its lock screen and
     * calls finish before any layout is set. An unlocked launch runs LetsGo, which sets up billing
     * and navigation, also ahead of super.onCreate and setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(resources.getColor(R.color.colorPrimary));
        }
        context = this
        // A lock counts as configured when any one of the three keys exists. Only when all three
        // are absent does the app go straight to LetsGo.
        if (!SharedPrefs.contain(this, "pin") && !SharedPrefs.contain(context, "pattern") && !SharedPrefs.contain(
                context,
                "finger_print"
            )
        ) {
            LetsGo()
        } else {
            Share.splashentry = true
            Share.globalPause = false
            // The stored "lock" value picks the screen, ignoring case, so "PIN" and "pin" both
            // open PinActivity. Any other value opens the fingerprint screen, but only on API 23
            // or higher.
            if (SharedPrefs.getString(context, "lock").equals("pin", true)) {
                // If the unlock screen is already on top, it is reused rather than stacked again.
                startActivity(
                    Intent(context, PinActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(
                        "remove",
                        ""
                    )
                )
            } else if (SharedPrefs.getString(context, "lock").equals("pattern", true)) {
                startActivity(
                    Intent(context, PatternActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("remove", "").putExtra("from", "")
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // forWhat is a static field. It has to be set before startActivity because the
                // fingerprint screen reads it instead of an intent extra.
                FingerPrintActivity.forWhat = "unLock"
                startActivity(Intent(context, FingerPrintActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
            // finish runs for every locked launch. On a device below API 23 whose lock value is
            // neither pin nor pattern, no lock screen is started before this finish.
            finish()
        }
        // By now LetsGo has already started billing setup and may have posted the delayed
        // navigation. The layout is attached only after that.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // A locked launch has handed over to its lock screen and is finishing: no prompt there.
        if (!isFinishing) biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Sets up the unlocked launch. It schedules the reminder, loads the product and license keys,
     * and starts BillingProcessor, the bound billing service and, when online, a BillingClient
     * whose setup leads to checkSkuDetails. When offline it only posts the delayed navigation.
     */
    private fun LetsGo() {
        FirebaseAnalytics.getInstance(this)

        try {
            // Schedules a notification every 3 days at 10:10, counting today, which opens this
            // activity when tapped. Any exception from the builder is printed and ignored, so
            // startup continues without the reminder.
            NotificationJob.Builder(this)
                .setIntervalInDay(3)
                .setHour(10)
                .setMinute(10)
                .setIncludeToday(true)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.app_name))
                .setShowBigText(true)
                .setMessage(getString(R.string.notification_description))
                .setStartActivity(SplashScreenActivity2::class.java)
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (SharedPrefs.contain(this.context, "pin")) {
            SharedPrefs.save(this.context, "lock", "pin")
        }

        productKeyMonthDiscount = getString(R.string.ads_product_key_monthlydiscount)
        productKeyMonth = getString(R.string.ads_product_key_month)
        productKeyYear = getString(R.string.ads_product_key_year)
        LicenseKey = getString(R.string.licenseKey)
        // This activity is passed as the handler, so a successful initialize calls
        // onBillingInitialized, which posts the delayed navigation. That navigation is therefore
        // posted on the online path as well as the offline one.
        billingProcessor = BillingProcessor(this, LicenseKey, this)
        billingProcessor!!.initialize()
        // The bound service supplies mService, which checkSkuDetails uses for the subscription
        // price query.
        bindServices()

        // mBillingClient is built only when a connection is present. Offline it stays null, and
        // only the timer posted by setAdDelay moves the app on.
        if (NetworkManager.isInternetConnected(applicationContext)) {
            mBillingClient = BillingClient.newBuilder(context!!)
                .setListener(object : PurchasesUpdatedListener {
                    // Play Billing reports purchase changes here. Each response code is handled
                    // separately: OK re-reads and processes owned subscriptions, while cancel and
                    // error codes only look up subscription details through BillingProcessor.
                    override fun onPurchasesUpdated(
                        billingResult: BillingResult, purchases: MutableList<Purchase>?
                    ) {
                        System.out.print("newbillingonPurchasesUpdated")
                        when (val responseCode = billingResult.responseCode) {
                            BillingClient.BillingResponseCode.OK -> {
                                // With OK and a non-null purchases list, owned subscriptions are
                                // queried again and every purchase in that query result goes to
                                // handlePurchase. For example, two owned subscriptions lead to two
                                // handlePurchase calls, whatever the purchases argument contains.
                                val purchasesResult =
                                    mBillingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
                                System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " " + billingResult.debugMessage)
                                if (purchases != null) {
                                    System.out.print("newbillingpurchases -->" + billingResult.responseCode)

                                    for (purchase in purchasesResult.purchasesList!!) {
                                        System.out.print("newbillingpurchases -->" + purchase)
                                        handlePurchase(purchase)
                                    }
                                } else {
                                    System.out.print("newbillingonPurchasesUpdated: purchases null")
                                }
                            }
                            // A cancelled purchase flow, when online, reads the transaction
                            // details of the last owned subscription. The details are not kept and
                            // no screen is started from this branch.
                            BillingClient.BillingResponseCode.USER_CANCELED -> {
                                if (NetworkManager.isInternetConnected(context)) {
                                    val ownedSubscriptions = billingProcessor!!.listOwnedSubscriptions()
                                    if (ownedSubscriptions.size > 0) {
                                        billingProcessor!!.getSubscriptionTransactionDetails(
                                            ownedSubscriptions[ownedSubscriptions.size - 1]
                                        )
                                        println("tagcheckSkuDetails: subinnner")
                                    }
                                }
                                System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " " + billingResult.debugMessage)
                            }
                            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                                System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " " + billingResult.debugMessage)
                            }
                            // Every service, availability, developer and generic error code shares
                            // one branch. When online, it reads the details of the last owned
                            // subscription in the same way as the cancel branch.
                            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, BillingClient.BillingResponseCode.DEVELOPER_ERROR, BillingClient.BillingResponseCode.ERROR -> {
                                if (NetworkManager.isInternetConnected(context)) {
                                    println("tagcheckSkuDetails: subinnner")
                                    val ownedSubscriptions = billingProcessor!!.listOwnedSubscriptions()
                                    if (ownedSubscriptions.size > 0) {
                                        billingProcessor!!.getSubscriptionTransactionDetails(
                                            ownedSubscriptions[ownedSubscriptions.size - 1]
                                        )
                                    }

                                }
                                System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " " + billingResult.debugMessage);
                                System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " if 5 is onPause ");
                            }
                            else -> {
                                System.out.print("newbillingonSkuDetailsResponse: " + responseCode + " " + billingResult.debugMessage)
                            }
                        }
                    }
                }).enablePendingPurchases()
                .build()
            // A disconnect is only logged, with no reconnect attempt. After that, checkSkuDetails
            // is not reached through this client.
            mBillingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    System.out.print("newbillingdisconnected")

                }

                // Only a setup result of OK goes on to the in-app details query. Within that query
                // only the response code is used, and code 0 (OK) starts checkSkuDetails, so the
                // price and plan refresh waits for both the connection and this query.
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    System.out.print("newbillingonBillingSetupFinished -->")
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        System.out.print("newbillingonBillingSetupFinished -->" + billingResult.responseCode)

                        val skuList = ArrayList<String>()
                        skuList.add("premium_upgrade")
                        skuList.add("gas")
                        val params = SkuDetailsParams.newBuilder()
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                        mBillingClient!!.querySkuDetailsAsync(
                            params.build()
                        ) { result, skuDetailsList ->
                            if (result.responseCode == 0) {
                                System.out.print("newbillingcallSubscriptionAPI -->")
                                checkSkuDetails()
                            } else {
                                System.out.print("newbillingcallSubscriptionAPI else-->")

                            }
                        }

                    }

                }
            })

        } else {
            setAdDelay()
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE so the service is started if needed. If binding throws, the
     * exception is printed and mService stays null.
     */
    private fun bindServices() {
        try {
            bindService(
                InAppBillingHandler.getBindServiceIntent(),
                mServiceConn,
                Context.BIND_AUTO_CREATE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Connecting wraps the binder as IInAppBillingService for checkSkuDetails. Disconnecting
     * clears it and posts the delayed navigation, so the app still leaves the splash screen after
     * losing the service.
     */
    var mServiceConn: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mService = IInAppBillingService.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.e("checkLoadAds:", "onServiceDisconnected")
            mService = null
            setAdDelay()

        }
    }

    /**
     * Reports the active plan to the server and lets the reply pick the next screen. It sends the
     * stored user_id, the plan number (1, 2 or 3 from checkSkuDetails), the renew flag, the
     * purchase time as a GMT string and the stored free_trial_days. A null body or a network
     * failure starts nothing, which leaves the pending timer to navigate.
     */
    private fun callSubscriptionAPI(
        planID: Int,
        autoRenew: Boolean,
        startDate: String,
        days: String
    ) {
        val call = ApiClient.getClient().subscriptionAllow(
            SharedPrefs.getString(context, "user_id"),
            planID,
            autoRenew,
            startDate,
            days
        )
        call.enqueue(object : Callback<SubsciptionModel> {
            override fun onResponse(
                call: Call<SubsciptionModel>,
                response: Response<SubsciptionModel>
            ) {
                if (response.body() != null) {
                    Log.e(TAG, "onResponse: body apiiiiii")
                    // Both codes are compared as strings, ignoring case. If responseCode and
                    // status_code are both "1", startMain saves the ads-removed flag and opens
                    // login. Any other value for either code goes to startSplashHome.
                    if (response.body()!!.responseCode.equals("1", true)) {
                        if (response.body()!!.data.status_code.equals("1", true)) {
                            startMain();
                            System.out.println(TAG + "onResponse:  subscription running" + response.body()!!.data.status_message)
                        } else {
                            Log.e(TAG, "onResponse: subscription cancel")
                            Log.e("startSplashHome", "checkSkuDetails: 6")
                            startSplashHome()
                        }

                    } else {
                        Log.e(TAG, "onResponse: SubsciptionModel else -->" + response.body()!!.responseMessage)
                        Log.e("startSplashHome", "checkSkuDetails: 7")
                        startSplashHome()
                    }
                }

            }

            override fun onFailure(call: Call<SubsciptionModel>, t: Throwable) {
                Log.e(TAG, "onFailure: " + t.message)

            }

        })
    }


    private val signature: String
        get() = "AhBjwueyBFzF5aHJWtd8OyT4Oc4="

    /**
     * Logs the purchase state and then posts the delayed navigation. Its delay depends on whether
     * ads are already marked removed.
     */
    override fun onBillingInitialized() {
        Log.e("checkLoadAds:", "onBillingInitialized")
        Log.e("checkLoadAds:", "onBillingInitialized isPurchased --> " + billingProcessor!!.isPurchased(ProductKey))
        setAdDelay()

    }

    /**
     * Reused across calls and cleared at the start of each check, so it holds only the permissions
     * missing at the last check.
     */
    private val listPermissionsNeeded: MutableList<String> = ArrayList()

    // check multiple permissions at once
    private fun checkAndRequestPermissions(): Boolean {
        // Returns true only when both storage permissions are granted. It does not request them.
        // For example, write denied and read granted leaves [WRITE_EXTERNAL_STORAGE] in the list
        // and returns false.
        listPermissionsNeeded.clear()
        val checkWritePermission =
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val checkReadPermission =
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (checkReadPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        return listPermissionsNeeded.isEmpty()
    }

    /**
     * The prompt runs its callbacks on the single-thread executor. Success and failure switch to
     * the UI thread because Toasts need the main looper. A press of the negative button is
     * ignored.
     */
    // Built on first use, in onCreate: the prompt asks for a ViewModel, which needs the attached activity.
    val biometricPrompt by lazy { BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                // The negative-button branch and every other error code do nothing. A cancelled or
                // failed prompt therefore leaves the splash flow and its pending navigation as
                // they are.
                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    when(errorCode){
                        BiometricPrompt.ERROR_NEGATIVE_BUTTON->{

                        }
                        else ->{
                                // Called when an unrecoverable error has been encountered and the operation is complete.
                        }
                    }
                }

                // A match only shows a Toast. Navigation still comes from the timer or the
                // subscription check.
                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            Toast.makeText(this@SplashScreenActivity2,
                                "Authentication Done", Toast.LENGTH_SHORT)
                                .show()

                        }
                    })
                }

                // Runs for a biometric that was read but not recognised. The prompt stays open for
                // another try and a Toast asks the user to retry.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            Toast.makeText(this@SplashScreenActivity2, "Authentication failed! Please try again.", Toast.LENGTH_SHORT)
                                .show()

                        }
                    })

                }
            }) }
    /**
     * The negative button text is required when device credentials are not allowed, otherwise
     * build throws. This object needs no context, so it is safe to create while the activity is
     * being constructed.
     */
    val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle("Authentication prompt!")
        .setNegativeButtonText("Cancel")
        .build()
    /**
     * Refreshes subscription prices and the stored plan, and may start the next screen. First it
     * asks the bound service for details of the three subscription ids and stores the trial length
     * and prices. Then it checks ownership through BillingProcessor, owned in-app products first
     * and subscriptions after, and maps what it finds to auto-renew flags, a purchased_plan_id and
     * a server report.
     */
    fun checkSkuDetails() {
        try {
            val skuList = ArrayList<String>()
            skuList.add(resources.getString(R.string.ads_product_key_monthlydiscount))
            skuList.add(resources.getString(R.string.ads_product_key_month))
            skuList.add(resources.getString(R.string.ads_product_key_year))
            // The old billing service reads the requested ids from the ITEM_ID_LIST key. The first
            // argument of getSkuDetails is the billing API version, and the type limits the query
            // to subscriptions.
            val bundle = Bundle()
            bundle.putStringArrayList("ITEM_ID_LIST", skuList)

            val skuDetails = mService!!.getSkuDetails(
                3, packageName, BillingClient.SkuType.SUBS, bundle
            )

            // A RESPONSE_CODE of 0 means success. Any other code skips price parsing, but the
            // ownership checks below still run.
            if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                val skuDetailsJsonList =
                    skuDetails.getStringArrayList("DETAILS_LIST")
                Log.i(TAG, "checkSkuDetails: 11: $skuDetailsJsonList")

                for (thisResponse in skuDetailsJsonList!!.indices) {
                    try {
                        val `object` = JSONObject(skuDetailsJsonList[thisResponse])
                        // The trial period loses every "P", so "P3D" is saved as "3D". An item
                        // without the field saves "0D". The key is written for each item, so the
                        // last item in DETAILS_LIST decides the stored value.
                        if (`object`.has("freeTrialPeriod")) {
                            System.out.print("checkSkuDetails: MONTH TRIAL : " + `object`.getString("freeTrialPeriod"))
                            var text = `object`.getString("freeTrialPeriod")
                            text = text.replace("P", "")
                            System.out.print("checkSkuDetails: MONTH text : $text")
                            SharedPrefs.save(this, "free_trial_days", text)
                        } else {
                            System.out.print("checkSkuDetails: MONTH TRIAL : none")
                            SharedPrefs.save(this, "free_trial_days", "0D")
                        }
                        // Each price is saved under the key of the product id it matches, ignoring
                        // case. An item whose id matches none of the three only updates
                        // free_trial_days.
                        if (`object`.getString("productId")
                                .equals(productKeyMonthDiscount, ignoreCase = true)
                        ) {
                            Log.e(
                                TAG,
                                "checkSkuDetails: WEEK DISCOUNT PRICE : " + `object`.getString("price")
                            )
                            SharedPrefs.save(
                                context,
                                "price_month_discount",
                                `object`.getString("price")
                            )
                        }
                        if (`object`.getString("productId")
                                .equals(productKeyMonth, ignoreCase = true)
                        ) {
                            Log.e(
                                TAG,
                                "checkSkuDetails: MONTH PRICE : " + `object`.getString("price")
                            )
                            SharedPrefs.save(context, "price_month", `object`.getString("price"))
                        }
                        if (`object`.getString("productId")
                                .equals(productKeyYear, ignoreCase = true)
                        ) {
                            Log.e(
                                TAG,
                                "checkSkuDetails: YEAR PRICE : " + `object`.getString("price")
                            )
                            SharedPrefs.save(context, "price_year", `object`.getString("price"))
                        }


                    } catch (e: JSONException) {
                        // A malformed item is skipped and the loop goes on to the next one.
                        e.printStackTrace()
                    }

                }
            }


            // Owned in-app products take priority: if there are any, subscriptions are not
            // examined at all.
            if (billingProcessor != null) {
                // Only the first owned product is inspected. Only the year id with isPurchased
                // true writes data, saving its renew flag and plan "4".
                val skuList1 = billingProcessor!!.listOwnedProducts()
                if (skuList1.size > 0) {
                    val transactionDetails = billingProcessor!!.getPurchaseTransactionDetails(
                        skuList1[0]
                    )
                    if (transactionDetails != null) {
                        if (transactionDetails.productId.equals(
                                productKeyYear,
                                ignoreCase = true
                            )
                        ) {

                            if (billingProcessor!!.isPurchased(productKeyYear)) {
                                SharedPrefs.save(
                                    context,
                                    "is_auto_renew_year",
                                    transactionDetails.purchaseInfo.purchaseData.autoRenewing
                                )
                                SharedPrefs.save(context, "purchased_plan_id", "4")
                            }

                        }
                    } else {
                        // Missing transaction details for the owned product reset the year flag
                        // and store plan "1".
                        SharedPrefs.save(context, "is_auto_renew_year", false)
                        SharedPrefs.save(context, "purchased_plan_id", "1")
                    }
                    // The in-app path never starts a screen itself, so the timer posted by
                    // setAdDelay performs the navigation.
                    return
                } else {

                    // For subscriptions, the last entry in the owned list is the one treated as
                    // current.
                    val skuList2 = billingProcessor!!.listOwnedSubscriptions()
                    Log.e(TAG, "checkSkuDetails: listBuySubscriptions size ::  " + skuList2.size)

                    if (skuList2.size > 0) {
                        var purchaseInfo: TransactionDetails? = null
                        purchaseInfo = billingProcessor!!.getSubscriptionTransactionDetails(
                            skuList2[skuList2.size - 1]
                        )

                        if (purchaseInfo != null) {
                            System.out.print(
                                TAG + "checkSkuDetails:  developerPayload :: -> " + purchaseInfo.purchaseInfo.purchaseData.developerPayload
                            )
                            System.out.print(TAG + "checkSkuDetails:  orderId :: -> " + purchaseInfo.purchaseInfo.purchaseData.orderId)
                            System.out.print(TAG + "checkSkuDetails:  productId :: -> " + purchaseInfo.purchaseInfo.purchaseData.productId)
                            System.out.print(TAG + "checkSkuDetails:  packageName :: -> " + purchaseInfo.purchaseInfo.purchaseData.packageName)
                            System.out.print(TAG + "checkSkuDetails:  autoRenewing :: -> " + purchaseInfo.purchaseInfo.purchaseData.autoRenewing)
                            System.out.print(TAG + "checkSkuDetails:  purchaseTime :: -> " + purchaseInfo.purchaseInfo.purchaseData.purchaseTime.toGMTString())
                            System.out.print(TAG + "checkSkuDetails:  purchaseState :: -> " + purchaseInfo.purchaseInfo.purchaseData.purchaseState)
                            System.out.print(TAG + "checkSkuDetails:  responseData :: -> " + purchaseInfo.purchaseInfo.responseData)
                            System.out.print(TAG + "checkSkuDetails:  signature :: -> " + purchaseInfo.purchaseInfo.signature)
                            System.out.print(TAG + "checkSkuDetails:  describeContents :: -> " + purchaseInfo.purchaseInfo.purchaseData.describeContents())
                        }

                        // Both conditions must hold: the last subscription is active, and
                        // reloading purchases from Google succeeds. If either fails, control drops
                        // to the reset below, which stores plan "1" and calls startSplashHome.
                        if (billingProcessor!!.isSubscribed(skuList2[skuList2.size - 1])) {
                            if (billingProcessor!!.loadOwnedPurchasesFromGoogle()) {
                                Log.e(TAG, "checkSkuDetails:  isSubscribed :: -> true")
                                Log.e(
                                    TAG,
                                    "checkSkuDetails: subscriptionTransactionDetails is not null---- "
                                )

                                // If purchaseInfo were null here, the !! would throw and the outer
                                // catch would end the method without navigation. Each product id
                                // maps to a server plan and a stored plan id: monthly discount
                                // gives 1 and "5", month gives 2 and "3", year gives 3 and "4".
                                if (purchaseInfo!!.purchaseInfo.purchaseData.productId.equals(
                                        productKeyMonthDiscount,
                                        ignoreCase = true
                                    )
                                ) {
                                    Log.e(TAG, "checkSkuDetails: product week discount match ")
                                    if (billingProcessor!!.isSubscribed(productKeyMonthDiscount)) {
                                        Log.e(
                                            TAG,
                                            "checkSkuDetails:  product week discount is subscribed --"
                                        )

                                        // An auto-renewing plan is reported without a connection
                                        // check, and its flags and plan id are saved before
                                        // returning. A non-renewing plan is reported only when
                                        // online, and no preferences are saved for it.
                                        if (purchaseInfo.purchaseInfo.purchaseData.autoRenewing) {
                                            println("tagcheckSkuDetails: innner1  ffgf")
                                            callSubscriptionAPI(
                                                1,
                                                purchaseInfo.purchaseInfo.purchaseData.autoRenewing,
                                                purchaseInfo.purchaseInfo.purchaseData.purchaseTime.toGMTString(),
                                                SharedPrefs.getString(
                                                    this@SplashScreenActivity2,
                                                    "free_trial_days"
                                                )
                                            )

                                            SharedPrefs.save(
                                                context,
                                                "is_auto_renew_month_discount",
                                                purchaseInfo.purchaseInfo.purchaseData.autoRenewing
                                            )
                                            SharedPrefs.save(context, "purchased_plan_id", "5")
                                            return
                                        } else {
                                            if (NetworkManager.isInternetConnected(context)) {
                                                println("tagcheckSkuDetails: subinnner")
                                                callSubscriptionAPI(
                                                    1,
                                                    purchaseInfo.purchaseInfo.purchaseData.autoRenewing,
                                                    purchaseInfo.purchaseInfo.purchaseData.purchaseTime.toGMTString(),
                                                    SharedPrefs.getString(
                                                        this@SplashScreenActivity2,
                                                        "free_trial_days"
                                                    )
                                                )

                                            }
                                        }
                                        return
                                    } else {
                                        // The product matched but isSubscribed is false for that
                                        // exact id, so the ads-on route is taken.
                                        Log.e("startSplashHome", "checkSkuDetails: 1")
                                        startSplashHome()
                                    }
                                    return
                                } else if (purchaseInfo!!.purchaseInfo.purchaseData.productId.equals(
                                        productKeyMonth,
                                        ignoreCase = true
                                    )
                                ) {
                                    Log.e(TAG, "checkSkuDetails: product month sub match ")
                                    if (billingProcessor!!.isSubscribed(productKeyMonth)) {
                                        Log.e(
                                            TAG,
                                            "checkSkuDetails:  product month subscribed --"
                                        )
                                        if (purchaseInfo.purchaseInfo.purchaseData.autoRenewing) {
                                            Log.e("tag", "checkSkuDetails: innner1  ffgf")
                                            callSubscriptionAPI(
                                                2,
                                                purchaseInfo.purchaseInfo.purchaseData.autoRenewing,
                                                purchaseInfo.purchaseInfo.purchaseData.purchaseTime.toGMTString(),
                                                SharedPrefs.getString(
                                                    this@SplashScreenActivity2,
                                                    "free_trial_days"
                                                )
                                            )
                                            SharedPrefs.save(
                                                context,
                                                "is_auto_renew_month",
                                                purchaseInfo.purchaseInfo.purchaseData.autoRenewing
                                            )
                                            SharedPrefs.save(context, "purchased_plan_id", "3")
                                            return
                                        } else {
                                            Log.e("tag", "checkSkuDetails: innner")
                                            if (NetworkManager.isInternetConnected(context)) {
                                                println("tagcheckSkuDetails: subinnner")
                                                callSubscriptionAPI(
                                                    2,
                                                    purchaseInfo.purchaseInfo.purchaseData.autoRenewing,
                                                    purchaseInfo.purchaseInfo.purchaseData.purchaseTime.toGMTString(),
                                                    SharedPrefs.getString(
                                                        this@SplashScreenActivity2,
                                                        "free_trial_days"
                                                    )
                                                )


                                            }
                                        }
                                        return
                                    } else {
                                        Log.e("startSplashHome", "checkSkuDetails: 2")
                                        startSplashHome()
                                    }
                                    return
                                } else if (purchaseInfo.purchaseInfo.purchaseData.productId.equals(
                                        productKeyYear,
                                        ignoreCase = true
                                    )
                                ) {
                                    Log.e(TAG, "checkSkuDetails: product year match ")
                                    if (billingProcessor!!.isSubscribed(productKeyYear)) {
                                        Log.e(
                                            TAG,
                                            "checkSkuDetails:  year is subscribed --"
                                        )
                                        if (purchaseInfo.purchaseInfo.purchaseData.autoRenewing) {

                                            Log.e("tag", "checkSkuDetails: innner1  ffgf")
                                            callSubscriptionAPI(
                                                3,
                                                purchaseInfo.purchaseInfo.purchaseData.autoRenewing,
                                                purchaseInfo.purchaseInfo.purchaseData.purchaseTime.toGMTString(),
                                                SharedPrefs.getString(
                                                    this@SplashScreenActivity2,
                                                    "free_trial_days"
                                                )
                                            )
                                            SharedPrefs.save(
                                                context,
                                                "is_auto_renew_year",
                                                purchaseInfo.purchaseInfo.purchaseData.autoRenewing
                                            )
                                            SharedPrefs.save(context, "purchased_plan_id", "4")
                                            return
                                        } else {
                                            Log.e("tag", "checkSkuDetails: innner")
                                            if (NetworkManager.isInternetConnected(context)) {
                                                println("tagcheckSkuDetails: subinnner")
                                                callSubscriptionAPI(
                                                    3,
                                                    purchaseInfo.purchaseInfo.purchaseData.autoRenewing,
                                                    purchaseInfo.purchaseInfo.purchaseData.purchaseTime.toGMTString(),
                                                    SharedPrefs.getString(
                                                        this@SplashScreenActivity2,
                                                        "free_trial_days"
                                                    )
                                                )

                                            }
                                        }

                                        return
                                    } else {
                                        Log.e("startSplashHome", "checkSkuDetails: 3")
                                        startSplashHome()
                                    }
                                    return
                                }
                                // The last subscription matches none of the three ids: the method
                                // returns without saving anything or starting a screen.
                                return
                            }
                        }
                        Log.e(TAG, "checkSkuDetails:  isSubscribed :: -> false")
                        Log.e(
                            TAG,
                            "checkSkuDetails: subscriptionTransactionDetails is NULL WHAT TO DO NOW !!!"
                        )
                        // Reached when the subscription is inactive or the reload from Google
                        // failed. Every renew flag becomes false and plan "1" is stored before
                        // moving on with ads.
                        SharedPrefs.save(context, "is_auto_renew_week", false)
                        SharedPrefs.save(context, "is_auto_renew_month_discount", false)
                        SharedPrefs.save(context, "is_auto_renew_month", false)
                        SharedPrefs.save(context, "is_auto_renew_year", false)
                        SharedPrefs.save(context, "purchased_plan_id", "1")
                        Log.e("startSplashHome", "checkSkuDetails: 4")
                        startSplashHome()
                    } else {
                        // No owned subscriptions: the same reset is applied, but no screen is
                        // started here, so navigation comes from the timer.
                        Log.e(TAG, "checkSkuDetails:  isSubscribed :: -> false")
                        Log.e(TAG, "checkSkuDetails: SIZE  zero of subscribe ------------")
                        SharedPrefs.save(context, "is_auto_renew_week", false)
                        SharedPrefs.save(context, "is_auto_renew_month_discount", false)
                        SharedPrefs.save(context, "is_auto_renew_month", false)
                        SharedPrefs.save(context, "is_auto_renew_year", false)
                        SharedPrefs.save(context, "purchased_plan_id", "1")
                        Log.e("startSplashHome", "checkSkuDetails: 5")
                    }

                    return
                }
            }
        } catch (e: Exception) {
            // Any exception, including a missing mService or transaction details, ends the check
            // here. Values already saved by then are kept.
            e.printStackTrace()
        }

    }

    /**
     * Built only on the online path in LetsGo. handlePurchase and the purchase listener
     * dereference it with !!, which holds because they are reached only through this client.
     */
    var mBillingClient: BillingClient? = null

    /**
     * Runs from the delayed runnable. The same three-way route is written out three times: after
     * an app-open ad is dismissed, when no ad is available, and when no ad is needed. Changing one
     * copy without the others would make the route depend on ad state.
     */
    private fun nextScreen() {
        Log.e("callCheck", "nextScreen: call")
        // Clearing the runnable first stops onResume from reposting a navigation that is already
        // running.
        runnable = null
        // An app-open ad, when required and loaded, must be dismissed before the next screen
        // opens.
        if (Share.isNeedToAdShow(applicationContext)) {
            val appOpenManager = AppOpenApplication.appOpenManager
            if (appOpenManager.isAdAvailable) {
                appOpenManager.showAdIfAvailable(
                    this@SplashScreenActivity2,
                    object : OnDismissListener {
                        override fun onDismiss() {
                            // First launch goes to login, tagged as coming from splash. Otherwise
                            // a set login_one_sub flag is cleared and opens the subscription
                            // screen once. Every remaining case goes home.
                            if (SharedPrefs.getBoolean(context, "first_time")) {
                                Log.e("pooja", "nextScreen: 1")
                                val i = Intent(context, LoginActivity::class.java)
                                i.putExtra("fromWhere", "splash")
                                i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                                startActivity(i)
                                finish()
                            } else {
                                if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                                    Log.e("pooja", "nextScreen: 2")
                                    Log.e(TAG, "run: Ad IS_LOGIN_ONE_SUB true")
                                    SharedPrefs.save(context, "login_one_sub", false)
                                    val i = Intent(context, SubscriptionNewActivity::class.java)
                                    i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    startActivity(i)
                                    finish()
                                } else {
                                    Log.e("pooja", "nextScreen: 3")
                                    Log.e(TAG, "run: Ad load IS_LOGIN_ONE_SUB false")
                                    val i = Intent(context, HomeActivity::class.java)
                                    i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    startActivity(i)
                                    finish()

                                }

                            }
                        }
                    })
            } else {
                // Same route as after the ad, used when no app-open ad is loaded yet.
                if (SharedPrefs.getBoolean(context, "first_time")) {
                    Log.e("pooja", "nextScreen: 1")

                    val i = Intent(context, LoginActivity::class.java)
                    i.putExtra("fromWhere", "splash")
                    i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(i)
                    finish()
                } else {
                    if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                        Log.e("pooja", "nextScreen: 2")
                        Log.e(TAG, "run: Ad IS_LOGIN_ONE_SUB true")
                        SharedPrefs.save(context, "login_one_sub", false)
                        val i = Intent(context, SubscriptionNewActivity::class.java)
                        i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(i)
                        finish()
                    } else {
                        Log.e("pooja", "nextScreen: 3")
                        Log.e(TAG, "run: Ad load IS_LOGIN_ONE_SUB false")
                        val i = Intent(context, HomeActivity::class.java)
                        i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(i)
                        finish()

                    }

                }
            }

        } else {
            // No ad is needed, so the same route runs immediately.
            if (SharedPrefs.getBoolean(context, "first_time")) {
                Log.e("pooja", "nextScreen: 1")

                val i = Intent(context, LoginActivity::class.java)
                i.putExtra("fromWhere", "splash")
                i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(i)
                finish()
            } else {
                if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                    Log.e("pooja", "nextScreen: 2")
                    Log.e(TAG, "run: Ad IS_LOGIN_ONE_SUB true")
                    SharedPrefs.save(context, "login_one_sub", false)
                    val i = Intent(context, SubscriptionNewActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(i)
                    finish()
                } else {
                    Log.e("pooja", "nextScreen: 3")
                    Log.e(TAG, "run: Ad load IS_LOGIN_ONE_SUB false")
                    val i = Intent(context, HomeActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(i)
                    finish()

                }

            }
        }
    }

    /**
     * Posts nextScreen after a delay and is the fallback route off the splash screen. It is called
     * on the offline path, after billing initializes, on service disconnect and on resume after a
     * pause.
     */
    private fun setAdDelay() {
        Log.e("callCheck", "setAdDelay: call")
        // A second call (offline start, billing, service disconnect) replaces the pending navigation.
        runnable?.let { timeoutHandler.removeCallbacks(it) }
        // With ads not removed the wait is 5000 ms, otherwise 1000 ms. For example, after
        // startSplashHome writes is_ads_removed=false, the next post waits 5 seconds.
        if (!SharedPrefs.getBoolean(applicationContext, "is_ads_removed")) {
            Log.e(TAG, "setAdDelay: IS_ADS_REMOVED false")
            runnable = Runnable {
                nextScreen()
            }

            timeoutHandler.postDelayed(runnable!!, 5000)

        } else {
            Log.e(TAG, "setAdDelay: if")
            runnable = Runnable {
                nextScreen()
            }
            timeoutHandler.postDelayed(runnable!!, 1000)

        }
    }


    /**
     * Ad load events need no handling here.
     */
    override fun iOnLoad() {

    }

    /**
     * Clearing login_one_sub means the later route goes home instead of to the subscription
     * screen.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Log.e("checkLoadAds: ", "onProductPurchased")
        SharedPrefs.save(context, "login_one_sub", false)

    }

    override fun onPurchaseHistoryRestored() {
        Log.e("checkLoadAds: ", "onPurchaseHistoryRestored")
        Log.e(
            "checkLoadAds: ",
            "onPurchaseHistoryRestored isPurchased --> " + billingProcessor!!.isPurchased(ProductKey)
        )

    }

    /**
     * Billing errors are only logged. Navigation relies on the other triggers.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.e("checkLoadAds: ", "errorCode --> $errorCode")

    }

    /**
     * Fills in defaults on the first run: black text, size 18, number 15, no lines, snow on and
     * English. A missing theme_number also sets first_time, which sends the first launch to login.
     */
    override fun onResume() {
        super.onResume()
        if (!SharedPrefs.contain(context, "text_color")) {
            SharedPrefs.save(context, "text_color", Color.parseColor("#000000"))
        }
        if (!SharedPrefs.contain(context, "text_size")) {
            SharedPrefs.save(context, "text_size", 18)
            SharedPrefs.save(context, "number", 15)
        }
        if (!SharedPrefs.contain(context, "is_line")) {
            SharedPrefs.save(context, "is_line", false)
        }
        if (!SharedPrefs.contain(context, "is_snow")) {
            SharedPrefs.save(context, "is_snow", true)
        }
        if (!SharedPrefs.contain(context, "language")) {
            SharedPrefs.save(context, "language", "en")
        }
        if (!SharedPrefs.contain(context, "theme_number")) {
            SharedPrefs.save(context, "first_time", true)
            SharedPrefs.save(context, "theme_number", 2)
        }
        // The navigation that onPause removed is posted again.
        if (is_pause && runnable != null) {
            is_pause = false
            setAdDelay()
        }
    }

    /**
     * The pending navigation is removed so no screen starts while the activity is in the
     * background. Setting isAppOpenAdShow to true makes startSplashHome skip the app-open ad after
     * the user has left; moveNextScreen sets it back to false.
     */
    override fun onPause() {
        super.onPause()
        Share.isAppOpenAdShow = true
        Share.isInertialShow = false
        runnable?.let { timeoutHandler.removeCallbacks(it) }
        is_pause = true
    }

    /**
     * Stops any background thread that has been set and removes the pending navigation again.
     * onPause may not be followed by onResume before this point.
     */
    override fun onStop() {
        super.onStop()
        is_pause = true
        if (background != null) {
            background!!.interrupt()
        }
        runnable?.let { timeoutHandler.removeCallbacks(it) }
    }

    /**
     * The callback is removed before super.onDestroy, so nextScreen never runs on a destroyed
     * activity.
     */
    override fun onDestroy() {
        is_pause = true
        runnable?.let { timeoutHandler.removeCallbacks(it) }
        super.onDestroy()
    }


    /**
     * Route for a user without an active plan. It marks ads as not removed and, when an ad is
     * required and not suppressed after a pause, shows a loaded app-open ad first. Each path ends
     * in moveNextScreen.
     */
    fun startSplashHome() {
        Log.e("callCheck", "startSplashHome: call")
        SharedPrefs.save(context, "is_ads_removed", false)
        if (Share.isNeedToAdShow(applicationContext)) {
            if (!Share.isAppOpenAdShow) {
                val appOpenManager = AppOpenApplication.appOpenManager
                if (appOpenManager.isAdAvailable) {
                    appOpenManager.showAdIfAvailable(
                        this@SplashScreenActivity2,
                        object : OnDismissListener {
                            override fun onDismiss() {
                                moveNextScreen()

                            }
                        })
                } else {
                    moveNextScreen()

                }
            } else {
                moveNextScreen()

            }
        } else {
            moveNextScreen()

        }
    }

    /**
     * This runs after an interstitial closes. The Home intent uses the single-top flag.
     */
    private fun startActivity() {
        // When ads are still needed, the screen goes to login tagged from splash. Otherwise it
        // goes home with loadChange set.
        if (Share.isNeedToAdShow(applicationContext)) {
            startActivity(Intent(this, LoginActivity::class.java).putExtra("fromWhere", "splash"))
            finish()
        } else {
            Log.e(TAG, "startActivity: homeactivity ")
            startActivity(Intent(this, HomeActivity::class.java).putExtra("loadChange", true).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()

        }
    }

    /**
     * A failed interstitial starts no screen, leaving navigation to the timer.
     */
    override fun iOnFailed() {

    }

    /**
     * Closing the interstitial is what moves on to login or home.
     */
    override fun iOnClosed() {
        startActivity()

    }

    /**
     * Route for a confirmed plan. It stores is_ads_removed=true, which shortens later setAdDelay
     * waits to 1000 ms, and opens login. A failure to start is only logged.
     */
    fun startMain() {
        SharedPrefs.save(context, "is_ads_removed", true)
        try {
            startActivity(Intent(this, LoginActivity::class.java).putExtra("fromWhere", "splash"))
            finish()
        } catch (e: Exception) {
            Log.e(TAG, "run: " + e.message)
        }

    }

    /**
     * Same first_time, login_one_sub and home route as nextScreen, without an ad check. The
     * non-first-launch branch also resets isAppOpenAdShow so a later launch can show the app-open
     * ad.
     */
    fun moveNextScreen(){
        Log.e("callCheck", "NextScreen: call")
        if (SharedPrefs.getBoolean(context, "first_time")) {
            val i = Intent(context, LoginActivity::class.java)
            i.putExtra("fromWhere", "splash")
            i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(i)
            finish()
        } else {
            Share.isAppOpenAdShow = false
            if (SharedPrefs.getBoolean(context, "login_one_sub", false)) {
                Log.e(TAG, "run: Ad IS_LOGIN_ONE_SUB true")
                SharedPrefs.save(context, "login_one_sub", false)
                val i = Intent(context, SubscriptionNewActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(i)
                finish()
            } else {
                Log.e(TAG, "run: Ad load IS_LOGIN_ONE_SUB false")
                val i = Intent(context, HomeActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(i)
                finish()

            }
        }

    }

    /**
     * Acknowledges the purchase if needed and requests a consume for it in every state. A
     * successful consume reports the last owned subscription to the server as plan 1 with
     * auto-renew true, and stores plan "5".
     */
    fun handlePurchase(purchase: Purchase) {
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        // Runs after the consume finishes. Only an OK result with at least one owned subscription
        // reports to the server and saves the discount renew flag and plan "5".
        val listener = ConsumeResponseListener { billingResult, outToken ->
            System.out.print("newbillingConsumeResponseListener")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                System.out.print("newbillingConsumeResponseListener  -->" + billingResult.responseCode)

                val skuList2 = billingProcessor!!.listOwnedSubscriptions()

                if (skuList2.size > 0) {

                    var purchaseInfo =
                        billingProcessor!!.getSubscriptionTransactionDetails(skuList2[skuList2.size - 1])

                    if (purchaseInfo != null) {
                        System.out.print(TAG + "checkSkuDetails:  developerPayload :: -> " + purchaseInfo.purchaseInfo.purchaseData.developerPayload)
                        System.out.print(TAG + "checkSkuDetails:  orderId :: -> " + purchaseInfo.purchaseInfo.purchaseData.orderId)
                        System.out.print(TAG + "checkSkuDetails:  productId :: -> " + purchaseInfo.purchaseInfo.purchaseData.productId)
                        System.out.print(TAG + "checkSkuDetails:  packageName :: -> " + purchaseInfo.purchaseInfo.purchaseData.packageName)
                        System.out.print(TAG + "checkSkuDetails:  autoRenewing :: -> " + purchaseInfo.purchaseInfo.purchaseData.autoRenewing)
                        System.out.print(TAG + "checkSkuDetails:  purchaseTime :: -> " + purchaseInfo.purchaseInfo.purchaseData.purchaseTime.toGMTString())
                        System.out.print(TAG + "checkSkuDetails:  purchaseState :: -> " + purchaseInfo.purchaseInfo.purchaseData.purchaseState)
                        System.out.print(TAG + "checkSkuDetails:  responseData :: -> " + purchaseInfo.purchaseInfo.responseData)
                        System.out.print(TAG + "checkSkuDetails:  signature :: -> " + purchaseInfo.purchaseInfo.signature)
                        System.out.print(TAG + "checkSkuDetails:  describeContents :: -> " + purchaseInfo.purchaseInfo.purchaseData.describeContents())
                    }

                    callSubscriptionAPI(
                        1,
                        true,
                        purchaseInfo!!.purchaseInfo.purchaseData.purchaseTime.toGMTString(),
                        SharedPrefs.getString(this@SplashScreenActivity2, "free_trial_days")
                    )

                    SharedPrefs.save(
                        context,
                        "is_auto_renew_month_discount",
                        purchaseInfo.purchaseInfo.purchaseData.autoRenewing
                    )
                    SharedPrefs.save(context, "purchased_plan_id", "5")
                }

            }
        }

        // Acknowledgement is sent only for PURCHASED purchases not yet acknowledged. Its response
        // listener is empty, so the result is not checked. A PENDING purchase is only logged.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            System.out.print("newbillingPURCHASED");

            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseResponseListener =
                    AcknowledgePurchaseResponseListener {
                    }
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                mBillingClient!!.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            System.out.print("newbillingPENDING");
        }
        // The consume is requested for each purchase passed in, whatever its state. The listener
        // built above handles its result.
        mBillingClient!!.consumeAsync(
            consumeParams,
            listener
        )

    }


}

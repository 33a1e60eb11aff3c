/*
 * Shows a premium upsell screen that opens the monthly subscription purchase when the user taps
 * either offer text, or on its own two seconds after creation unless the screen is paused or a tap
 * comes first. onCreate builds the views and click handlers, then creates the billing processor
 * from string-resource keys and raises a stored visit counter. When billing reports a purchase,
 * the product id is matched against the three stored keys to pick plan type 1, 2 or 3, ads are
 * marked removed, and the plan is sent to the server through ApiClient. A server-accepted response
 * closes the screen, while errors show an alert. Declining or pressing back opens HomeActivity and
 * finishes.
 */
package com.valrebex.lock.book.password.secret.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.model.subscription.SubsciptionModel;
import com.valrebex.lock.book.password.secret.utils.Share;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionNewActivity extends Activity implements BillingProcessor.IBillingHandler {
    private final String TAG = FirstSubActivity.class.getSimpleName();
    private Activity mContext;
    private ProgressDialog upgradeDialog;
    private BillingProcessor billingProcessor;
    /**
     * These stay empty until initBillingProcessor reads them from resources; the purchase callback
     * compares incoming product ids against them.
     */
    private String productKeyMonth = "", productKeyMonthDiscount = "", productKeyYear = "", licenseKey = "";
    private TextView tv_primium, tv_no_thanks, tv_ok;
    /**
     * Holds the delayed auto-subscribe post so removeHandler can cancel it.
     */
    private android.os.Handler handler;

    private void initView() {
        tv_primium = findViewById(R.id.tv_primium);
        tv_no_thanks = findViewById(R.id.tv_no_thanks);
        tv_ok = findViewById(R.id.tv_ok);
    }

    private void initActions() {
        Spannable wordtoSpan = new SpannableString("Upgrade to PREMIUM to take advantages of these great benefits");

        // Characters 11 to 18 are colored, since the end index is exclusive: "Upgrade to " is 11
        // characters long and "PREMIUM" is 7, so the span covers exactly that word.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.YELLOW), 11, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_primium.setText(wordtoSpan);

        tv_no_thanks.setOnClickListener(v -> {
            // Logs the counter that onCreate raises once per creation of this screen.
            Log.i(TAG, "COUNTER: " + SharedPrefs.getInt(mContext, "feb_counter"));
            onCancel();
        });

        tv_ok.setOnClickListener(v -> {
            Share.isAppOpenAdShow = false;
            // Cancels the pending two-second auto-start so that a tap followed by the timer does
            // not open a second purchase flow.
            removeHandler();
            // The same consume-then-subscribe pair for the monthly key runs from both texts and
            // from the timed runnable.
            billingProcessor.consumePurchase(productKeyMonth);
            billingProcessor.subscribe(mContext, productKeyMonth, "");
        });

        tv_primium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Share.isAppOpenAdShow = false;
                removeHandler();
                billingProcessor.consumePurchase(productKeyMonth);
                billingProcessor.subscribe(mContext, productKeyMonth, "");
            }
        });
    }

    private void initBillingProcessor() {
        productKeyMonthDiscount = getString(R.string.ads_product_key_monthlydiscount);
        productKeyMonth = getString(R.string.ads_product_key_month);
        productKeyYear = getString(R.string.ads_product_key_year);
        licenseKey = getString(R.string.licenseKey);
        // Passing this activity as the handler routes onBillingInitialized, onProductPurchased and
        // onBillingError back to it.
        billingProcessor = new BillingProcessor(mContext, licenseKey, SubscriptionNewActivity.this);
        billingProcessor.initialize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_new);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // mContext must be set before initBillingProcessor, which hands it to the BillingProcessor
        // constructor; the click listeners only read it later, when tapped.
        mContext = SubscriptionNewActivity.this;
        initView();
        initActions();
        initBillingProcessor();

        // Each creation adds one to the stored counter, which the No thanks handler logs.
        SharedPrefs.save(mContext, "feb_counter", SharedPrefs.getInt(mContext, "feb_counter") + 1);

        handler = new android.os.Handler();
        // Runs the runnable after 2000 ms on the main thread unless onPause or a tap removes it
        // first.
        handler.postDelayed(runnable, 2000);

    }

    // Starts the monthly subscription flow automatically after the delay posted in onCreate
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            billingProcessor.consumePurchase(productKeyMonth);
            billingProcessor.subscribe(mContext, productKeyMonth, "");
        }
    };

    @Override
    public void onBackPressed() {
        // Back behaves exactly like No thanks.
        onCancel();
    }

    private void onCancel() {
        // Starts a new HomeActivity and closes this screen, so back from home does not return
        // here.
        startActivity(new Intent(SubscriptionNewActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    public void onBillingInitialized() {
        Log.e(TAG, "onBillingInitialized: :::::");
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
        Share.isAppOpenAdShow = false;

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }

        System.out.print(TAG + "onProductPurchased:  developerPayload :: -> " + details.purchaseInfo.purchaseData.developerPayload);
        System.out.print(TAG + "onProductPurchased:  orderId :: -> " + details.purchaseInfo.purchaseData.orderId);
        System.out.print(TAG + "onProductPurchased:  packageName :: -> " + details.purchaseInfo.purchaseData.packageName);
        // The token itself is never logged, only whether it is present.
        System.out.print(TAG + "onProductPurchased:  purchaseToken :: -> " + (details.purchaseInfo.purchaseData.purchaseToken != null ? "[hidden]" : "null"));
        System.out.print(TAG + "onProductPurchased:  autoRenewing :: -> " + details.purchaseInfo.purchaseData.autoRenewing);
        System.out.print(TAG + "onProductPurchased:  purchaseTime :: -> " + details.purchaseInfo.purchaseData.purchaseTime);
        System.out.print(TAG + "onProductPurchased:  purchaseState :: -> " + details.purchaseInfo.purchaseData.purchaseState);

        // Set for any purchased product, before the id is matched against the plan keys.
        SharedPrefs.save(mContext, "login_one_sub", false);

        // Each key maps to a plan type: discounted monthly is 1, monthly is 2 and yearly is 3. An
        // id matching none of them saves nothing further and makes no server call.
        if (productId.equals(productKeyMonthDiscount)) {
            SharedPrefs.save(mContext, "is_ads_removed", true);

            // The purchase time is sent as its decimal string form, together with the renewal flag
            // and the trial days stored in preferences.
            callSubscriptionAPI(1,
                    String.valueOf(details.purchaseInfo.purchaseData.purchaseTime),
                    details.purchaseInfo.purchaseData.autoRenewing,
                    SharedPrefs.getString(mContext, "free_trial_days")
            );
        } else if (productId.equals(productKeyMonth)) {
            SharedPrefs.save(mContext, "is_ads_removed", true);

            callSubscriptionAPI(2,
                    String.valueOf(details.purchaseInfo.purchaseData.purchaseTime),
                    details.purchaseInfo.purchaseData.autoRenewing,
                    SharedPrefs.getString(mContext, "free_trial_days")
            );
        } else if (productId.equals(productKeyYear)) {
            SharedPrefs.save(mContext, "is_ads_removed", true);

            callSubscriptionAPI(3,
                    String.valueOf(details.purchaseInfo.purchaseData.purchaseTime),
                    details.purchaseInfo.purchaseData.autoRenewing,
                    SharedPrefs.getString(mContext, "free_trial_days")
            );
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        try {
            Log.e(TAG, "onBillingError: errorCode : " + errorCode);
            // If the error has no cause, getCause() returns null and this call throws. The catch
            // then logs a fixed line, and the message line below is skipped.
            Log.e(TAG, "onBillingError: getCause : " + error.getCause().getMessage());
            Log.e(TAG, "onBillingError: getMessage : " + error.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "onBillingError: Exception Cause");
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.e(TAG, "onPurchaseHistoryRestored: :: ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Purchase flow results are forwarded to the billing processor
        if (requestCode == 32459) {
            // handleActivityResult returns false when the billing processor did not consume the
            // result.
            if (billingProcessor != null && !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void callSubscriptionAPI(int planType, String purchaseTime, boolean autoRenewing, String freeTrialDays) {
        // The spinner cannot be cancelled, so it blocks the screen until either callback dismisses
        // it.
        ProgressDialog dialog = new ProgressDialog(mContext, Share.themeChange(mContext));
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();

        ApiClient.getClient().subscriptionAllow(SharedPrefs.getString(mContext, "user_id"), planType, autoRenewing, purchaseTime, freeTrialDays).enqueue(new Callback<SubsciptionModel>() {
            @Override
            public void onResponse(Call<SubsciptionModel> call, Response<SubsciptionModel> response) {
                // Dismissed first in both callbacks, whatever the outcome.
                dialog.dismiss();
                // Retrofit leaves the body null for unsuccessful HTTP responses; in that case only
                // the spinner is removed and the screen stays open.
                if (response.body() != null) {
                    // A response code of "1" means the server took the request. Both inner
                    // branches then toast the server's status message and close the screen,
                    // differing only in the log line.
                    if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                        if (response.body().getData().status_code.equalsIgnoreCase("1")) {
                            Log.e(TAG, "onResponse: successfully" + response.body().getData().status_code);
                            Toast.makeText(mContext.getApplicationContext(), "" + response.body().getData().status_message, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e(TAG, "onResponse: already runing" + response.body().getData().status_code);
                            Toast.makeText(mContext.getApplicationContext(), "" + response.body().getData().status_message, Toast.LENGTH_SHORT).show();
                        }
                        // Closes without opening HomeActivity, unlike onCancel, so the user
                        // returns to whatever screen lies beneath.
                        finish();
                    } else {
                        Log.e(TAG, "onResponse: " + response.body().getResponseMessage());
                        // A rejected request leaves the screen open behind a generic alert whose
                        // button only dismisses it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, Share.themeChange(mContext));
                        builder.setMessage("Something went wrong.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SubsciptionModel> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());

                dialog.dismiss();
                // Network or parsing failures get the same generic alert as a rejected request.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, Share.themeChange(mContext));
                builder.setMessage("Something went wrong.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();

            }
        });

    }

    @Override
    protected void onPause() {
        // Leaving the screen before the two seconds pass cancels the automatic purchase start.
        removeHandler();
        super.onPause();
    }

    public void removeHandler() {
        // handler is null only until onCreate assigns it.
        if (handler != null) {
            try {
                // A null token removes every callback and message posted to this handler,
                // including the auto-subscribe runnable.
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(runnable);
            } catch (Exception e) {
            }
        }

    }

}

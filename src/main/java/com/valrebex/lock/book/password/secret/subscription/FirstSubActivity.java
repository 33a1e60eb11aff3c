/*
 * Shows the main subscription offer, counts how often it opens and sends the user on to the next
 * screen. On create it raises the stored open counter, shows the stored monthly price, sets up the
 * billing processor and schedules a monthly subscribe after two seconds, which pausing or tapping
 * Continue cancels. Cancel and Back both go through onCancel, which uses the counter to choose the
 * discount screen or the login screen. Purchase callbacks record in shared preferences that ads
 * are removed.
 */
package com.valrebex.lock.book.password.secret.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.LoginActivity;

public class FirstSubActivity extends Activity implements BillingProcessor.IBillingHandler {

    private final String TAG = FirstSubActivity.class.getSimpleName();
    private TextView tvPlanHint;
    private Activity mContext;
    private ImageView ivCancel;
    private ImageView ivAvatar;
    private TextView tvFull;
    private TextView tvAccess;
    private TextView tvFree;
    private ImageView ivEmoji;
    private TextView tvEmoji;
    private ImageView ivGif;
    private TextView tvGif;
    private ImageView ivAds;
    private TextView tvAds;
    private TextView tvContinue;
    /**
     * Product ids and license key start empty and are filled from string resources in
     * initBillingProcessor, which must run before any subscribe call.
     */
    private String productKeyMonth = "";
    private String productKeyMonthDiscount = "";
    private String productKeyYear = "";
    private String licenseKey = "";
    private ProgressDialog upgradeDialog;
    private BillingProcessor billingProcessor;
    /**
     * Holds the delayed auto-subscribe; created in onCreate, so removeHandler skips it while still
     * null.
     */
    private Handler handler;

    private void initActions() {
        ivCancel.setOnClickListener(v -> {
            Log.i(TAG, "COUNTER: " + SharedPrefs.getInt(mContext, SharedPrefs.FEB_COUNTER));
            onCancel();
        });

        // The pending delayed runnable is removed first so the subscribe flow is not launched a
        // second time when the two-second timer would fire.
        tvContinue.setOnClickListener(view -> {
            removeHandler();
            billingProcessor.consumePurchase(productKeyMonth);
            billingProcessor.subscribe(mContext, productKeyMonth, "");
        });
    }

    /**
     * Listeners set in initActions already reference billingProcessor; that works because clicks
     * cannot be delivered until onCreate, which runs this, has returned.
     */
    private void initBillingProcessor() {
        productKeyMonthDiscount = getString(R.string.ads_product_key_monthlydiscount);
        productKeyMonth = getString(R.string.ads_product_key_month);
        productKeyYear = getString(R.string.ads_product_key_year);
        licenseKey = getString(R.string.licenseKey);
        billingProcessor = new BillingProcessor(mContext, licenseKey, this);
        billingProcessor.initialize();
    }

    /**
     * Must run after setContentView, otherwise every lookup returns null and later setText or
     * listener calls throw.
     */
    private void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        ivCancel = findViewById(R.id.iv_cancel);
        tvFull = findViewById(R.id.tv_full);
        tvAccess = findViewById(R.id.tv_access);
        tvFree = findViewById(R.id.tv_free);
        ivEmoji = findViewById(R.id.iv_emoji);
        tvEmoji = findViewById(R.id.tv_emoji);
        ivGif = findViewById(R.id.iv_gif);
        tvGif = findViewById(R.id.tv_gif);
        ivAds = findViewById(R.id.iv_ads);
        tvAds = findViewById(R.id.tv_ads);
        tvContinue = findViewById(R.id.tv_continue);
        tvPlanHint = findViewById(R.id.tv_plan_hint);
    }

    private void onCancel() {
        // This is the value onCreate saved, so with nothing stored before, the first open reads 1
        // and the second reads 2.
        int counter = SharedPrefs.getInt(mContext, SharedPrefs.FEB_COUNTER);
        // The discount offer is shown when the open counter is a Fibonacci number other than 2
        if (Utils.isFibonacci(counter) && counter != 2) {
            startActivity(new Intent(this, SecondSubActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class).putExtra("fromWhere", "splash"));
        }
        // Finishing removes this screen from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // Only results with this request code are handed to the billing processor; a false return
        // means it did not handle them.
        if (i == 32459) {
            if (billingProcessor != null) {
                boolean result = billingProcessor.handleActivityResult(i, i1, intent);
                if (!result) {
                    super.onActivityResult(i, i1, intent);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    @Override
    public void onBillingError(int errorCode, Throwable throwable) {
        try {
            Log.e(TAG, "onBillingError: errorCode : " + errorCode);
            // A null cause throws here and is caught below, so the message line is skipped and
            // only the fallback line is logged.
            Log.e(TAG, "onBillingError: getCause : " + throwable.getCause().getMessage());
            Log.e(TAG, "onBillingError: getMessage : " + throwable.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "onBillingError: Exception Cause");
        }
    }

    @Override
    public void onBillingInitialized() {
        Log.e(TAG, "onBillingInitialized: :::::");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_sub);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        initView();
        initActions();
        initBillingProcessor();

        // The stored counter defaults to 0, so the first open saves 1; onCancel later reads this
        // updated value.
        int counter = SharedPrefs.getInt(mContext, SharedPrefs.FEB_COUNTER);
        counter = counter + 1;
        SharedPrefs.save(mContext, SharedPrefs.FEB_COUNTER, counter);

        handler = new Handler();
        // After two seconds the runnable starts the monthly subscribe flow without a tap, unless
        // onPause or Continue removed it first.
        handler.postDelayed(runnable, 2000);
        String price = SharedPrefs.getString(mContext, SharedPrefs.PRICE_MONTH, SharedPrefs.DEFAULT_PRICE_MONTH);
        tvPlanHint.setText("Start monthly subscription with 7 days free trial for " + price);
        // Selection lets a TextView with marquee ellipsize scroll the long hint.
        tvPlanHint.setSelected(true);
    }

    @Override
    protected void onPause() {
        // Cancels the pending auto-subscribe, so leaving the screen before two seconds, including
        // through finish(), keeps it from firing.
        removeHandler();
        super.onPause();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails transactionDetails) {
        if (upgradeDialog != null) {
            if (upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
        }

        Log.e(TAG, "onProductPurchased:  developerPayload :: -> " + transactionDetails.purchaseInfo.purchaseData.developerPayload);
        Log.e(TAG, "onProductPurchased:  orderId :: -> " + transactionDetails.purchaseInfo.purchaseData.orderId);
        Log.e(TAG, "onProductPurchased:  packageName :: -> " + transactionDetails.purchaseInfo.purchaseData.packageName);
        Log.e(TAG, "onProductPurchased:  autoRenewing :: -> " + transactionDetails.purchaseInfo.purchaseData.autoRenewing);
        Log.e(TAG, "onProductPurchased:  purchaseTime :: -> " + transactionDetails.purchaseInfo.purchaseData.purchaseTime);
        Log.e(TAG, "onProductPurchased:  purchaseState :: -> " + transactionDetails.purchaseInfo.purchaseData.purchaseState);

        // Written for every purchased product, before the id is checked.
        SharedPrefs.save(mContext, "login_one_sub", false);

        // Each of the three known product ids sets the same ads-removed flag, after which
        // AdsUtil.isNeedToAdShow returns false; any other id leaves the flag as it was.
        if (productId.equals(productKeyMonthDiscount)) {
            SharedPrefs.save(mContext, SharedPrefs.IS_ADS_REMOVED, true);
        } else if (productId.equals(productKeyMonth)) {
            SharedPrefs.save(mContext, SharedPrefs.IS_ADS_REMOVED, true);
        } else if (productId.equals(productKeyYear)) {
            SharedPrefs.save(mContext, SharedPrefs.IS_ADS_REMOVED, true);
        }
    }

    /**
     * Same consume-then-subscribe sequence as the Continue button, run by the handler scheduled in
     * onCreate.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            billingProcessor.consumePurchase(productKeyMonth);
            billingProcessor.subscribe(mContext, productKeyMonth, "");
        }
    };

    @Override
    public void onPurchaseHistoryRestored() {
        Log.e(TAG, "onPurchaseHistoryRestored: :: ");
    }

    public void removeHandler() {
        if (handler != null) {
            try {
                // Passing null removes every pending callback and message on this handler, which
                // already includes the runnable.
                handler.removeCallbacksAndMessages(null);;
                handler.removeCallbacks(runnable);
            }catch (Exception e){

            }
        }
    }

}

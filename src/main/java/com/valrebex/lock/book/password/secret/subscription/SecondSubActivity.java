/*
 * Shows the discounted monthly subscription offer that FirstSubActivity opens from its cancel
 * path. Continue consumes and then subscribes the discount product through a billing processor
 * created in onCreate, and the hint shows the stored discount price. Cancel and Back both end on
 * the login screen, and a completed purchase stores the ads-removed flag.
 */
package com.valrebex.lock.book.password.secret.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.LoginActivity;

public class SecondSubActivity extends Activity implements BillingProcessor.IBillingHandler {

    private final String TAG = SecondSubActivity.class.getSimpleName();
    private Activity mContext;
    private ImageView ivCancel;
    private ImageView ivAvatar;
    /**
     * Filled from string resources in initBillingProcessor; the Continue listener reads the
     * discount id only on tap, after onCreate has set it.
     */
    private String productKeyMonth = "";
    private String productKeyMonthDiscount = "";
    private String productKeyYear = "";
    private String licenseKey = "";
    private ProgressDialog upgradeDialog;
    private BillingProcessor billingProcessor;
    private ConstraintLayout constraintLayout;
    private TextView tvContinue;
    private TextView tvDiscount;
    private TextView tvDesc;
    private TextView tvPlanHint;


    private void initActions() {
        ivCancel.setOnClickListener(v -> {
            onCancel();
        });

        // There is no timer on this screen, so the discount subscribe starts only from this tap.
        tvContinue.setOnClickListener(view -> {
            billingProcessor.consumePurchase(productKeyMonthDiscount);
            billingProcessor.subscribe(mContext, productKeyMonthDiscount, "");
        });
    }


    private void initBillingProcessor() {
        productKeyMonthDiscount = getString(R.string.ads_product_key_monthlydiscount);
        productKeyMonth = getString(R.string.ads_product_key_month);
        productKeyYear = getString(R.string.ads_product_key_year);
        licenseKey = getString(R.string.licenseKey);
        // Created after initActions, but the listeners use it only on a click, which cannot arrive
        // before onCreate returns.
        billingProcessor = new BillingProcessor(mContext, licenseKey, this);
        billingProcessor.initialize();
    }


    private void intiView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        ivCancel = findViewById(R.id.iv_cancel);
        // Bound from activity_second_sub, so each id must exist in that layout or the field stays
        // null.
        constraintLayout = findViewById(R.id.constraintLayout);
        tvContinue = findViewById(R.id.tv_continue);
        tvDiscount = findViewById(R.id.tv_discount);
        tvDesc = findViewById(R.id.tv_desc);
        tvPlanHint = findViewById(R.id.tv_plan_hint);
    }

    private void onCancel() {
        // Always leads to login with the same extra the first screen uses, whatever the counter
        // holds.
        startActivity(new Intent(this, LoginActivity.class).putExtra("fromWhere", "splash"));
        finish();
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // Results with other request codes skip the billing processor; a false return means it
        // left the result unhandled.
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
            Log.e(TAG, "onBillingError: errorCode : "+errorCode);
            // If the throwable has no cause this line throws, the catch logs the fallback line,
            // and the plain message line is never reached.
            Log.e(TAG, "onBillingError: getCause : "+throwable.getCause().getMessage());
            Log.e(TAG, "onBillingError: getMessage : "+throwable.getMessage());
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
        // Set before initActions and initBillingProcessor, which both use it for the billing
        // calls.
        mContext = this;
        setContentView(R.layout.activity_second_sub);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        intiView();
        initActions();
        initBillingProcessor();

        // Uses the regular monthly default when no discount price has been stored.
        String price = SharedPrefs.getString(mContext, SharedPrefs.PRICE_MONTH_DISCOUNT,SharedPrefs.DEFAULT_PRICE_MONTH);
        tvPlanHint.setText("Start monthly subscription with 7 days free trial for "+price);
        tvPlanHint.setSelected(true);
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails transactionDetails) {
        if(upgradeDialog != null){
            if(upgradeDialog.isShowing()){
                upgradeDialog.dismiss();
            }
        }

        Log.e(TAG, "onProductPurchased:  developerPayload :: -> "+transactionDetails.purchaseInfo.purchaseData.developerPayload );
        Log.e(TAG, "onProductPurchased:  orderId :: -> "+ transactionDetails.purchaseInfo.purchaseData.orderId);
        Log.e(TAG, "onProductPurchased:  packageName :: -> "+ transactionDetails.purchaseInfo.purchaseData.packageName);
        Log.e(TAG, "onProductPurchased:  autoRenewing :: -> "+ transactionDetails.purchaseInfo.purchaseData.autoRenewing);
        Log.e(TAG, "onProductPurchased:  purchaseTime :: -> "+ transactionDetails.purchaseInfo.purchaseData.purchaseTime);
        Log.e(TAG, "onProductPurchased:  purchaseState :: -> "+ transactionDetails.purchaseInfo.purchaseData.purchaseState);

        // Cleared on every purchase callback, whichever product was bought.
        SharedPrefs.save(mContext, "login_one_sub", false);

        // All three ids set the same flag, so buying any of them here makes AdsUtil.isNeedToAdShow
        // return false; an unknown id changes nothing.
        if(productId.equals(productKeyMonthDiscount)){
            SharedPrefs.save(mContext, SharedPrefs.IS_ADS_REMOVED, true);
        }else if(productId.equals(productKeyMonth)){
            SharedPrefs.save(mContext, SharedPrefs.IS_ADS_REMOVED, true);
        }else if(productId.equals(productKeyYear)){
            SharedPrefs.save(mContext, SharedPrefs.IS_ADS_REMOVED, true);
        }
    }
    @Override
    public void onPurchaseHistoryRestored() {
        Log.e(TAG, "onPurchaseHistoryRestored: :: " );
    }

}

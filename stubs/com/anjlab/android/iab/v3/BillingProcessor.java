// Stand-in for com.anjlab.android.iab.v3.BillingProcessor (anjlab 1.1.0 API): answers unpaid.
// initialize() reports onBillingInitialized on the main looper; nothing is owned, and a purchase or
// subscribe flow ends as cancelled by the user (onBillingError(1, null)). The only way anything can
// be owned is a test's call of setOwnedForTest; an owned product given to purchase/subscribe is
// reported through onProductPurchased, as the library does for an item already owned.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingProcessor {
    // Constants.BILLING_RESPONSE_RESULT_USER_CANCELED of the library.
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final Map<String, TransactionDetails> ownedProducts = new LinkedHashMap<>();
    private static final Map<String, TransactionDetails> ownedSubscriptions = new LinkedHashMap<>();

    private final IBillingHandler eventHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    /**
     * The context and licence key are ignored; no signature is checked here.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.eventHandler = handler;
    }

    /**
     * For tests only: makes productId owned (as a subscription or an in-app product) with the
     * given details, for every BillingProcessor.
     */
    public static void setOwnedForTest(String productId, TransactionDetails details, boolean subscription) {
        (subscription ? ownedSubscriptions : ownedProducts).put(productId, details);
    }

    /**
     * For tests only: nothing owned any more.
     */
    public static void clearOwnedForTest() {
        ownedProducts.clear();
        ownedSubscriptions.clear();
    }

    public void initialize() {
        handler.post(() -> {
            initialized = true;
            if (eventHandler != null) {
                eventHandler.onBillingInitialized();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPurchased(String productId) {
        return ownedProducts.containsKey(productId);
    }

    public boolean isSubscribed(String productId) {
        return ownedSubscriptions.containsKey(productId);
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(ownedProducts.keySet());
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>(ownedSubscriptions.keySet());
    }

    /**
     * Always true here, even before initialisation; the library gives false until it is bound.
     */
    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return ownedProducts.get(productId);
    }

    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return ownedSubscriptions.get(productId);
    }

    public boolean consumePurchase(String productId) {
        return ownedProducts.remove(productId) != null;
    }

    public boolean purchase(Activity activity, String productId, String developerPayload) {
        return startFlow(getPurchaseTransactionDetails(productId), productId);
    }

    public boolean subscribe(Activity activity, String productId, String developerPayload) {
        return startFlow(getSubscriptionTransactionDetails(productId), productId);
    }

    /**
     * No purchase activity is started here, so there is no result to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Works before initialize() has run; the library refuses purchase and subscribe until then.
     */
    private boolean startFlow(TransactionDetails owned, String productId) {
        if (eventHandler == null) {
            return false;
        }
        if (owned != null) {
            eventHandler.onProductPurchased(productId, owned);
        } else {
            handler.post(() -> eventHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null));
        }
        return true;
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}

// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener. No purchase flow is ever
// launched through BillingClient here, so it is never called.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

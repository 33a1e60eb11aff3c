// Stand-in for com.anjlab.android.iab.v3.PurchaseState: Play's purchaseState values 0-3 in order.
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
}

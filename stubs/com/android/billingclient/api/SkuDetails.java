// Stand-in for com.android.billingclient.api.SkuDetails: the stand-in BillingClient finds no SKU
// details, so no instance exists.
package com.android.billingclient.api;

public class SkuDetails {
    /**
     * The library builds one from a JSON string; here nothing can.
     */
    private SkuDetails() {
    }
}

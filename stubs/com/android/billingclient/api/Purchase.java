// Stand-in for com.android.billingclient.api.Purchase: the stand-in BillingClient finds nothing
// owned, so no instance exists; PurchasesResult carries the (empty) list.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
    public abstract String getPurchaseToken();

    public abstract int getPurchaseState();

    public abstract boolean isAcknowledged();

    /**
     * The library's UNSPECIFIED_STATE (0) is left out here.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

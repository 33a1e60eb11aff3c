// Stand-in for com.anjlab.android.iab.v3.TransactionDetails: the details of an owned product,
// built from its PurchaseInfo as in the library.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final String productId;
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo info) {
        this.purchaseInfo = info;
        this.productId = info.purchaseData.productId;
    }
}

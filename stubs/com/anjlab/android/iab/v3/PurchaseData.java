// Stand-in for com.anjlab.android.iab.v3.PurchaseData: the fields of one Play purchase.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String orderId;
    public String packageName;
    public String productId;
    public Date purchaseTime;
    public PurchaseState purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public boolean autoRenewing;

    public int describeContents() {
        return 0;
    }
}

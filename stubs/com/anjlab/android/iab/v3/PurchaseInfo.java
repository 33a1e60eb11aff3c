// Stand-in for com.anjlab.android.iab.v3.PurchaseInfo: the Play purchase JSON (responseData), its
// signature, and the PurchaseData parsed from the JSON as the library does.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
        this.purchaseData = parse(responseData);
    }

    private static PurchaseData parse(String responseData) {
        try {
            JSONObject json = new JSONObject(responseData);
            PurchaseData data = new PurchaseData();
            data.orderId = json.optString("orderId");
            data.packageName = json.optString("packageName");
            data.productId = json.optString("productId");
            data.purchaseTime = new Date(json.optLong("purchaseTime", 0));
            data.purchaseState = PurchaseState.values()[json.optInt("purchaseState", 0)];
            data.developerPayload = json.optString("developerPayload");
            data.purchaseToken = json.optString("purchaseToken");
            data.autoRenewing = json.optBoolean("autoRenewing");
            return data;
        } catch (JSONException e) {
            // Bad JSON throws here, whereas the library logs the error and leaves purchaseData
            // null.
            throw new IllegalArgumentException(e);
        }
    }
}

package com.valrebex.lock.book.password.secret.billing;

import android.content.Intent;

public class InAppBillingHandler {

    /**
     * Intent that binds the Play Store's in-app billing service (IInAppBillingService).
     */
    public static Intent getBindServiceIntent() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Android 5.0 and later refuse to bind implicit service intents, so the package must be
        // set.
        intent.setPackage("com.android.vending");
        return intent;
    }
}

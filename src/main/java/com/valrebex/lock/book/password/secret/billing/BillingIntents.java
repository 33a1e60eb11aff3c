package com.valrebex.lock.book.password.secret.billing;

import android.content.Intent;

public class BillingIntents {

    /**
     * Intent that binds the Play Store's in-app billing service (IInAppBillingService).
     */
    public static Intent getBindIntent() {
        // Delegates, so both classes always return the same intent.
        return InAppBillingHandler.getBindServiceIntent();
    }
}

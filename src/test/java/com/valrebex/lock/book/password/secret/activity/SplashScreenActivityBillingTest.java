/*
 * Checks that launching the app, while the test's billing service reports one owned monthly
 * subscription, removes ads, stores the product's price and trial in shared preferences and moves
 * the server account to plan id 2. SubscriptionNewActivityTest supplies the server account and the
 * logged-in Home. The billing bind intent is routed to the service built by play, and the splash
 * is then started with the app's launcher intent. The finally block resets the owned products and
 * stops the server even when an assertion fails.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.android.vending.billing.IInAppBillingService;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.billing.InAppBillingHandler;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.subscription.SubscriptionNewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityBillingTest {

    /** The test's own Play billing service: it lists one subscription product with its price. */
    private static IInAppBillingService.Stub play(String productId) {
        // Every getSkuDetails call answers with response code 0 and one JSON detail for the given
        // id, whatever ids were asked for. The test expects its "$ 4.99" to be stored as
        // price_month and its "P7D" trial to be stored as "7D".
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle details = new Bundle();
                details.putInt("RESPONSE_CODE", 0);
                details.putStringArrayList("DETAILS_LIST", new ArrayList<>(Collections.singletonList(
                        "{\"productId\":\"" + productId + "\",\"price\":\"$ 4.99\",\"freeTrialPeriod\":\"P7D\"}")));
                return details;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // Purchase queries get null; in this test the product is marked owned through
                // SubscriptionNewActivityTest.own instead.
                return null;
            }
        };
    }

    @Test
    public void subscriptionOwnedByTestIsRecordedAtLaunchAndAdsRemoved() throws Exception {
        ApiServer api = SubscriptionNewActivityTest.serverWithAccount();
        try {
            HomeActivity home = SubscriptionNewActivityTest.homeAfterLogin();
            String month = home.getString(R.string.ads_product_key_month);
            SubscriptionNewActivityTest.own(month);
            // Robolectric binds any service intent equal to the billing bind intent to the stub
            // from play, so the app's billing handler talks to it in the same process.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    InAppBillingHandler.getBindServiceIntent(), new ComponentName("com.android.vending", "billing"), play(month));
            Intent launcher = home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
            Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
            // The billing work finishes asynchronously, so the flag is polled with
            // Launcher.waitFor rather than read once.
            assertTrue(Launcher.waitFor(() -> SharedPrefs.getBoolean(home, "is_ads_removed")));
            assertEquals("$ 4.99", SharedPrefs.getString(home, "price_month"));
            assertEquals("7D", SharedPrefs.getString(home, "free_trial_days"));
            assertEquals(2, SubscriptionNewActivityTest.account().getPlanId());
            // After recording the purchase, the splash still moves on to Login and then Home.
            Launcher.next(LoginActivity.class);
            Launcher.next(HomeActivity.class);
        } finally {
            BillingProcessor.clearOwnedForTest();
            api.stop();
        }
    }
}

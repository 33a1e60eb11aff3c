/*
 * Tests the paywall that Home reaches through the counts screen's trash entry. One test saves plan
 * prices and checks the text derived from them, the terms and privacy links, that the trial button
 * opens Login, and that the close button shows only after a delay. The other test logs in, makes
 * the yearly product owned, and presses the trial button. It checks that the purchase is recorded
 * in preferences and on the ApiServer, and that the trash then opens. Server setup and purchase
 * helpers come from SubscriptionNewActivityTest.
 */
package com.valrebex.lock.book.password.secret.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.DiaryCountsActivity;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.activity.LoginActivity;
import com.valrebex.lock.book.password.secret.activity.TrashCanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FinalSubActivityTest {

    private ApiServer api;

    @Before
    public void startServer() throws IOException {
        api = SubscriptionNewActivityTest.serverWithAccount();
    }

    @After
    public void stopServer() {
        // Owned products are cleared so that a purchase made with own() does not carry over into
        // the next test.
        BillingProcessor.clearOwnedForTest();
        api.stop();
    }

    /** Home's counts screen, its trash entry: the paywall while ads are not removed. */
    private static FinalSubActivity paywall(HomeActivity home) {
        home.findViewById(R.id.iv_counts).performClick();
        Launcher.next(DiaryCountsActivity.class).findViewById(R.id.cl_trash_notes).performClick();
        return Launcher.next(FinalSubActivity.class);
    }

    private static Intent started() {
        // Each call takes the next started intent off the queue, so it is called right after each
        // click.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void trashGateShowsPlansFromPrefsLinksAndCloses() {
        HomeActivity home = Launcher.home();
        SharedPrefs.save(home, "price_month", "$ 4.99");
        SharedPrefs.save(home, "price_year", "$ 39.99");
        FinalSubActivity paywall = paywall(home);
        // Only the whole-number part of the saved price is shown: "$ 4.99" becomes "$ 4/month".
        assertEquals("$ 4/month, auto-renewable", ((TextView) paywall.findViewById(R.id.tv_standard_plan)).getText().toString());
        assertEquals("$ 39/Year, auto-renewable", ((TextView) paywall.findViewById(R.id.tv_bill)).getText().toString());
        // 18% fits the whole-number prices: twelve months at 4 is 48, against 39 for a year, a
        // saving of 9/48 = 18.75%, shown as 18.
        assertEquals("SAVE\n18%", ((TextView) paywall.findViewById(R.id.tv_value_offer)).getText().toString());

        paywall.findViewById(R.id.upgrade_tv_terms).performClick();
        assertEquals("https://app.example/terms_of_service", started().getDataString());
        paywall.findViewById(R.id.upgrade_tv_privacy).performClick();
        assertEquals("https://app.example/privacy_policy", started().getDataString());
        paywall.findViewById(R.id.cl_free_trial).performClick();
        assertEquals("home", Launcher.next(LoginActivity.class).getIntent().getStringExtra("fromWhere"));

        View close = paywall.findViewById(R.id.ic_close);
        // The close button starts hidden and is expected to show only after Launcher.idle(3).
        assertEquals(View.INVISIBLE, close.getVisibility());
        Launcher.idle(3);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void yearPurchaseByTestIsRecordedAndOpensTheTrash() throws IOException {
        HomeActivity home = SubscriptionNewActivityTest.homeAfterLogin();
        FinalSubActivity paywall = paywall(home);
        // The product is owned before the click, so the purchase flow that the trial button starts
        // finds the yearly product already bought.
        SubscriptionNewActivityTest.own(paywall.getString(R.string.ads_product_key_year));
        paywall.findViewById(R.id.cl_free_trial).performClick();
        assertTrue(Launcher.waitFor(paywall::isFinishing));
        assertTrue(SharedPrefs.getBoolean(home, "is_ads_removed"));
        assertTrue(SharedPrefs.getBoolean(home, "trial_one_time"));
        assertEquals("1", SubscriptionNewActivityTest.account().getStatusCode());
        // The yearly product records plan 3; the monthly one in SubscriptionNewActivityTest
        // records plan 2.
        assertEquals(3, SubscriptionNewActivityTest.account().getPlanId());
        home.findViewById(R.id.iv_counts).performClick();
        Launcher.next(DiaryCountsActivity.class).findViewById(R.id.cl_trash_notes).performClick();
        TrashCanActivity trash = Launcher.next(TrashCanActivity.class);
        Launcher.idle(5); // the gift-ad reload that the counts screen started stops once ads are removed
        // The trash staying open shows that the paywall no longer gates it.
        assertFalse(trash.isFinishing());
    }
}

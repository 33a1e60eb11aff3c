/*
 * Tests the upsell screen shown on the launch after a first login. It also holds helpers that
 * FinalSubActivityTest reuses: an ApiServer with a registered account, a UI login that ends on
 * Home, a read of the account as the server sees it, and a way to make a product owned. Declining
 * the upsell goes to Home, and the next launch skips the upsell. Owning the monthly product and
 * pressing OK must mark ads as removed and record plan 2 on the server.
 */
package com.valrebex.lock.book.password.secret.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.activity.LockOptionActivity;
import com.valrebex.lock.book.password.secret.activity.LoginActivity;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.model.register.Data;
import com.valrebex.lock.book.password.secret.utils.Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionNewActivityTest {

    private ApiServer api;

    @Before
    public void startServer() throws IOException {
        api = serverWithAccount();
    }

    @After
    public void stopServer() {
        // Owned products are reset before the server stops, so no purchase leaks into later tests.
        BillingProcessor.clearOwnedForTest();
        api.stop();
    }

    /** Starts the server stand-in for the app and registers the test account on it. */
    public static ApiServer serverWithAccount() throws IOException {
        // Port 0 lets the system pick a free port, and baseUrl reports the port that was chosen.
        ApiServer server = ApiServer.start(0);
        // The base URL goes into the diary.api.url property before the first ApiClient call below.
        System.setProperty("diary.api.url", server.baseUrl());
        MediaType type = MediaType.parse("multipart/form-data");
        // execute() runs the register call synchronously, so the account exists before the server
        // is returned.
        ApiClient.getClient().getRegisterResponse(RequestBody.create(type, "Ann"), RequestBody.create(type, "ann@example.com"),
                RequestBody.create(type, "secret1"), null, RequestBody.create(type, "false"), RequestBody.create(type, ""), 1).execute();
        return server;
    }

    /** First run: launcher, Login with the server's account, no lock, Home. */
    public static HomeActivity homeAfterLogin() {
        Launcher.launch();
        LoginActivity login = Launcher.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_et_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("secret1");
        login.findViewById(R.id.login_cv_login).performClick();
        // Login talks to the server, so the test waits for the screen to finish instead of
        // checking at once.
        assertTrue(Launcher.waitFor(login::isFinishing));
        Launcher.next(LockOptionActivity.class).findViewById(R.id.tv_no_lock).performClick();
        return Launcher.next(HomeActivity.class);
    }

    /** The server stand-in's answer to a login of the test account. */
    public static Data account() throws IOException {
        // Logs in afresh on each call, so the status code and plan read back reflect what the app
        // last sent.
        return ApiClient.getClient().login("ann@example.com", "secret1").execute().body().getData();
    }

    /** Makes productId owned, as a purchase flow that a user completed would. */
    public static void own(String productId) {
        // The purchase JSON carries the product id, a purchase time and the auto-renewing flag,
        // with an empty signature.
        BillingProcessor.setOwnedForTest(productId, new TransactionDetails(new PurchaseInfo(
                "{\"productId\":\"" + productId + "\",\"purchaseTime\":1700000000000,\"autoRenewing\":true}", "")), true);
    }

    /** First run with a login; the next launch opens the upsell once. */
    private static SubscriptionNewActivity upsellAfterLogin() {
        homeAfterLogin();
        // The second launch after the login is the one that opens the upsell.
        Launcher.launch();
        return Launcher.next(SubscriptionNewActivity.class);
    }

    @Test
    public void loginOpensUpsellOnceAndNoThanksGoesHome() {
        SubscriptionNewActivity upsell = upsellAfterLogin();
        Launcher.idle(3); // the purchase flow it starts by itself after 2 s ends unpurchased
        assertFalse(SharedPrefs.getBoolean(upsell, "is_ads_removed"));
        assertTrue(Share.isNeedToAdShow(upsell));
        upsell.findViewById(R.id.tv_no_thanks).performClick();
        Launcher.next(HomeActivity.class);
        assertTrue(upsell.isFinishing());
        // A further launch lands directly on Home, so the upsell is shown only once.
        Launcher.launch();
        Launcher.next(HomeActivity.class);
    }

    @Test
    public void purchaseByTestIsRecordedOnTheServer() throws IOException {
        SubscriptionNewActivity upsell = upsellAfterLogin();
        own(upsell.getString(R.string.ads_product_key_month));
        upsell.findViewById(R.id.tv_ok).performClick();
        assertTrue(Launcher.waitFor(upsell::isFinishing));
        assertTrue(SharedPrefs.getBoolean(upsell, "is_ads_removed"));
        // After a purchase, the login_one_sub flag is expected to be off.
        assertFalse(SharedPrefs.getBoolean(upsell, "login_one_sub"));
        assertEquals("1", account().getStatusCode());
        assertEquals(2, account().getPlanId());
    }
}

/*
 * Starts a fixed set of activities directly and checks that each survives setup. Checks that the
 * gallery grid shows one album for two photos in the same bucket. Checks that
 * SplashScreenActivity2 opens LoginActivity once, or the PIN screen when a PIN lock is saved, and
 * that SplashHomeActivity answers Back with a dialog instead of finishing. Several tests first
 * make the billing service unbindable and clear the active network, so startup runs offline.
 * MediaStoreProvider supplies the media rows the gallery reads. Launcher's idle and waitFor
 * helpers let queued work run before each assertion.
 */
package com.valrebex.lock.book.password.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.view.KeyEvent;

import com.valrebex.lock.book.password.secret.activity.AddPhotoActivity;
import com.valrebex.lock.book.password.secret.activity.BackupActivity;
import com.valrebex.lock.book.password.secret.activity.FullScreenAdActivity;
import com.valrebex.lock.book.password.secret.activity.LoginActivity;
import com.valrebex.lock.book.password.secret.activity.PinActivity;
import com.valrebex.lock.book.password.secret.activity.SplashHomeActivity;
import com.valrebex.lock.book.password.secret.activity.Splash_screen;
import com.valrebex.lock.book.password.secret.subscription.FirstSubActivity;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.subscription.SecondSubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The screens of other versions that nothing starts open without a crash when started directly. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    /**
     * Each activity is built through setup() with no intent extras, then Launcher.idle(1) lets its
     * startup work run; the class name in the assertion message tells which screen ended up
     * destroyed.
     */
    @Test
    public void eachScreenOpens() {
        // a device without the Play Store's billing service, offline, so that the old ad wall's
        // feed (a placeholder host) is not asked
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // A null active network makes connectivity checks report no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // All eight screens share one application object within this test, so later screens start
        // with whatever state earlier ones left behind.
        Class<?>[] screens = {Splash_screen.class, SplashHomeActivity.class, SplashScreenActivity2.class, AddPhotoActivity.class,
                BackupActivity.class, FirstSubActivity.class, SecondSubActivity.class, FullScreenAdActivity.class};
        for (Class<?> screen : screens) {
            // The array is typed Class<?>, so the cast is unchecked; every listed entry is an
            // Activity subclass.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
            Launcher.idle(1);
            assertFalse(screen.getName(), activity.isDestroyed());
        }
    }

    @Test
    public void addPhotoListsAnAlbumOfTwoPhotosOnce() throws Exception {
        // The provider is installed before the inserts, so the resolver routes
        // MediaStore.AUTHORITY Uris to it rather than to nothing.
        MediaStoreProvider.install();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            // Each photo also exists as a one-byte file under DCIM/Camera on external storage, and
            // its path is stored in DATA.
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1});
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            // Rows are stored under EXTERNAL_CONTENT_URI, which is the key the provider looks up
            // on query; the gallery sees them only if it queries that same Uri.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        GridView albums = Robolectric.buildActivity(AddPhotoActivity.class).setup().get().findViewById(R.id.galleryPhotoView);
        // The adapter is attached later than setup, so this polls for it rather than reading it at
        // once.
        assertTrue(Launcher.waitFor(() -> albums.getAdapter() != null));
        // Both rows carry bucket "Camera", so one album is expected. The provider collapses rows
        // to one per distinct group-by value only when the group-by arrives as a query argument. A
        // GROUP BY inside the selection string throws instead.
        assertEquals(1, albums.getAdapter().getCount());
    }

    @Test
    public void oldSplashOpensLoginOnceAndOldSplashHomeAsksBeforeLeaving() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreenActivity2.class).setup();
        // Billing cannot bind and there is no network, so any start the splash schedules must have
        // been recorded by the time this idle ends.
        Launcher.idle(6);
        // offline, billing also reports ready: the two timers are one
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A second recorded start would show LoginActivity being launched twice; null proves there
        // was exactly one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        SplashHomeActivity home = Robolectric.buildActivity(SplashHomeActivity.class).setup().get();
        // Back is sent as a down and up pair, the way a real key press arrives.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The screen must show a confirmation dialog and stay open rather than finish on the first
        // Back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void oldSplashWithALockOpensItsLockScreenWithoutAFingerprintPrompt() {
        // Both preferences are saved before the splash is built, because the assertion right after
        // setup() expects the lock screen to be chosen during that setup.
        SharedPrefs.save(RuntimeEnvironment.getApplication(), "pin", "1234");
        SharedPrefs.save(RuntimeEnvironment.getApplication(), "lock", "pin");
        SplashScreenActivity2 splash = Robolectric.buildActivity(SplashScreenActivity2.class).setup().get();
        assertEquals(PinActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The absence of a fragment under the androidx.biometric tag shows that no fingerprint
        // prompt was attached.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
    }
}

package com.valrebex.lock.book.password.secret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.activity.LockOptionActivity;
import com.valrebex.lock.book.password.secret.activity.LoginActivity;
import com.valrebex.lock.book.password.secret.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Test helper: drives the app from its launcher activity, screen by screen, as a user does. */
public final class Launcher {

    private Launcher() {
    }

    /** Starts the manifest's launcher activity and lets the splash timers run. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(intent);
        idle(6);
        return splash;
    }

    /** Builds the next activity that the app started, asserting its type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(start(intent));
    }

    /** The first run as a user without an account: launcher, Login's Skip, no lock, Home. */
    public static HomeActivity home() {
        launch();
        next(LoginActivity.class).findViewById(R.id.tv_skip).performClick();
        next(LockOptionActivity.class).findViewById(R.id.tv_no_lock).performClick();
        return next(HomeActivity.class);
    }

    /** Runs the main looper for the given seconds of app time. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

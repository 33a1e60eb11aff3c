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

    /**
     * Static helpers only.
     */
    private Launcher() {
    }

    /** Starts the manifest's launcher activity and lets the splash timers run. */
    public static Activity launch() {
        // Controllers from the previous launch are dropped, so controller() answers only for
        // activities of this run.
        CONTROLLERS.clear();
        // A new process: the database singleton an earlier test left (open on that test's file) goes.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.valrebex.lock.book.password.secret.database.Database.class, "helper", null);
        // ... and so do the FileProvider's roots, which an earlier test's data folder fixed.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // ... and so do the lock flags an earlier run left (a lock screen still open, a forgot or remove flow).
        com.valrebex.lock.book.password.secret.utils.Share.splashentry = false;
        com.valrebex.lock.book.password.secret.utils.Share.isAlreadyLock = false;
        com.valrebex.lock.book.password.secret.utils.Share.globalPause = false;
        com.valrebex.lock.book.password.secret.utils.Share.isRemove = false;
        com.valrebex.lock.book.password.secret.utils.Share.forgotChange = false;
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(intent);
        // Six seconds of app time, on the main looper only.
        idle(6);
        return splash;
    }

    /** Builds the next activity that the app started, asserting its type. */
    public static <T extends Activity> T next(Class<T> type) {
        // This takes the intent off the queue of started activities. It throws if the app started
        // nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(start(intent));
    }

    /** The first run as a user without an account: launcher, Login's Skip, the lock choice. */
    public static LockOptionActivity lockOption() {
        launch();
        // The lock choice screen follows Skip on Login.
        next(LoginActivity.class).findViewById(R.id.tv_skip).performClick();
        return next(LockOptionActivity.class);
    }

    /** The first run as a user without an account: launcher, Login's Skip, no lock, Home. */
    public static HomeActivity home() {
        lockOption().findViewById(R.id.tv_no_lock).performClick();
        return next(HomeActivity.class);
    }

    /** Runs the main looper for the given seconds of app time. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), at most 5 s of real time. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) {
        // 100 tries of 50 ms is 5 s of real time. The sleep gives the server thread time to
        // answer, and idle runs what it posted to the main looper.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // false on timeout; the caller decides whether that fails the test.
        return condition.getAsBoolean();
    }

    /** Hands the result of a finished activity back to the activity that started it for a result. */
    public static void result(Activity caller, Activity finished) {
        // The finished activity's start intent tells the caller which request this result answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cell of a day in the month a calendar view shows (a user taps it to select the day), or null. */
    public static android.widget.TextView day(android.view.View view, com.prolificinteractive.materialcalendarview.CalendarDay day) {
        // Only enabled, visible cells match, like a cell a user can tap. The search is depth-first
        // and the first match wins.
        if (view.getClass().getSimpleName().equals("DayView") && view.isEnabled() && view.getVisibility() == android.view.View.VISIBLE) {
            try {
                java.lang.reflect.Method date = view.getClass().getMethod("getDate");
                // Needed because the cell class may not be public even though getDate is.
                date.setAccessible(true);
                if (day.equals(date.invoke(view))) {
                    return (android.widget.TextView) view;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = day(((android.view.ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Keyed by activity instance and filled by start().
     */
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> CONTROLLERS = new java.util.HashMap<>();

    /** The lifecycle controller of an activity started since the last launch() (to pause, stop, resume it as the system does). */
    public static org.robolectric.android.controller.ActivityController<? extends Activity> controller(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** The scheduled alarm that fires the given receiver class, or null. */
    public static org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        android.app.AlarmManager manager = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // Matches on the receiver class named in the alarm's PendingIntent; the first match
            // wins.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // The class comes from the intent's component, so an intent without a component throws
            // here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the whole start-up lifecycle through resume; idle then runs the work it
            // posted.
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

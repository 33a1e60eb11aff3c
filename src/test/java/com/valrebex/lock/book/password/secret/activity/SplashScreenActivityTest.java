/*
 * Drives the splash screen on Robolectric's paused main looper, advancing virtual time to release
 * its delayed hand-off to Login. One test checks the first-run defaults written to shared
 * preferences and the "fromWhere" extra sent to Login. The other checks that stopping the splash
 * during the delay holds the hand-off back until the activity is resumed.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void firstRunWritesDefaultsAndOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Six seconds of virtual time are enough for the splash delay to run out; no real waiting
        // happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("fromWhere"));
        assertTrue(SharedPrefs.getBoolean(app, "first_time"));
        assertEquals(2, SharedPrefs.getInt(app, "theme_number"));
        assertEquals(18, SharedPrefs.getInt(app, "text_size"));
        assertEquals("en", SharedPrefs.getString(app, "language"));
        assertTrue(SharedPrefs.getBoolean(app, "is_snow"));
    }

    @Test
    public void leavingDuringTheDelayAndComingBackStillOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // getNextStartedActivity removes what it returns, so null here means nothing was started
        // while the splash was stopped.
        assertNull(shadowOf(app).getNextStartedActivity());
        splash.restart().resume();
        // After restart and resume, a fresh six-second wait is needed before Login is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertFalse;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void skipGoesThroughLockOptionToHome() {
        HomeActivity home = Launcher.home();
        assertFalse(SharedPrefs.getBoolean(home, "is_login"));
        assertFalse(SharedPrefs.getBoolean(home, "first_time"));
    }
}

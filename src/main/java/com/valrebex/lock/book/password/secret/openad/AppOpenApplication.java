package com.valrebex.lock.book.password.secret.openad;

import com.valrebex.lock.book.password.secret.MainApplication;

/**
 * The application class: MainApplication plus the app-open ad manager the splash screens use.
 */
public class AppOpenApplication extends MainApplication {

    /**
     * Static and assigned in onCreate, so it is null until the application has been created.
     */
    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        // The parent's onCreate runs first, before the manager is made.
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}

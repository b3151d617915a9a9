package com.melvenix.android.config;

import org.robolectric.RuntimeEnvironment;

/**
 * The application that Robolectric creates for each test in place of MelvenixApplication (it looks
 * for "Test" + the manifest's class). The app's crash handlers end the process; a request that a
 * test leaves running fails once Robolectric has torn the test down, and that failure is printed
 * here instead of ending the test JVM. While a test runs, every crash still reaches the app's
 * handlers.
 */
public class TestMelvenixApplication extends MelvenixApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        final Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (RuntimeEnvironment.getActivityThread() == null) {
                e.printStackTrace();
            } else if (app != null) {
                app.uncaughtException(thread, e);
            }
        });
    }
}

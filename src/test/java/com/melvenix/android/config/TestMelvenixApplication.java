package com.melvenix.android.config;

import com.melvenix.android.util.CrashHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application that Robolectric creates for each test in place of MelvenixApplication (it looks
 * for "Test" + the manifest's class). The app's crash handler passes each crash on to the crash
 * reporter, which ends the process. A request that a test leaves running fails once Robolectric
 * has torn the test down; such a failure is printed here instead of ending the test JVM. While a
 * test runs, every crash still goes on to the reporter.
 */
public class TestMelvenixApplication extends MelvenixApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler handler = CrashHandler.getInstance();
        Thread.UncaughtExceptionHandler next = ReflectionHelpers.getField(handler, "defaultHandler");
        if (!(next instanceof AfterTestFilter)) {
            ReflectionHelpers.setField(handler, "defaultHandler", new AfterTestFilter(next));
        }
    }

    private static final class AfterTestFilter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        AfterTestFilter(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            if (RuntimeEnvironment.getActivityThread() == null) {
                e.printStackTrace();
            } else if (next != null) {
                next.uncaughtException(thread, e);
            }
        }
    }
}

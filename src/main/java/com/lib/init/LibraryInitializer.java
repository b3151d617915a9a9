package com.lib.init;

import android.app.Application;

/**
 * One-time set-up of the app's libraries at start. The libraries in this build need none, so
 * installing only records that it happened.
 */
public final class LibraryInitializer {
    private static volatile boolean installed;

    private LibraryInitializer() {
    }

    public static void install(Application application) {
        installed = true;
    }

    public static boolean isInstalled() {
        return installed;
    }
}

package com.galvonex.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application, set once at start by the Application in every process.
 */
public final class AppUtils {

    private static Application application;

    private AppUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }
}

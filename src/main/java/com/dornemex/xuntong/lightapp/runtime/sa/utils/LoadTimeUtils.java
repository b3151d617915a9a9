package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.content.Context;

/**
 * Keeps the time the last hybrid page load started.
 */
public class LoadTimeUtils {

    private static final String PREFS = "hybrid_load_time";
    private static final String KEY = "load_time";

    public static void saveLoadTime(Context context, String time) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, time).apply();
    }
}

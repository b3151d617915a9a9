package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.content.Context;

/**
 * Keeps whether the page being loaded is served from the hybrid package cache (true) or loaded
 * directly from its URL (false).
 */
public class WebCacheUtils {

    private static final String PREFS = "hybrid_web_cache";
    private static final String KEY = "use_hybrid_cache";

    public static void setUseHybridCache(Context context, boolean useHybridCache) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, useHybridCache).apply();
    }
}

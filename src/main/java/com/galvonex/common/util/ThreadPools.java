package com.galvonex.common.util;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background pool, created once at start.
 */
public class ThreadPools {

    private static ExecutorService sBackground;

    private ThreadPools() {
    }

    public static synchronized void init(Context context) {
        if (sBackground == null) {
            sBackground = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
    }

    public static synchronized ExecutorService getBackground() {
        if (sBackground == null) {
            init(null);
        }
        return sBackground;
    }
}

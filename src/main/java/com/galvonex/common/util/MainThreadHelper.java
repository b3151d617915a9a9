package com.galvonex.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the main thread.
 */
public class MainThreadHelper {

    private static Handler sHandler;

    private MainThreadHelper() {
    }

    public static synchronized Handler getMainHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}

package com.galvonex.ui.view.cn.qqtheme.framework.util;

import android.util.Log;

/**
 * Logs errors that are caught and not shown to the user.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void error(Throwable e) {
        Log.e(TAG, e == null ? "null" : e.toString(), e);
    }
}

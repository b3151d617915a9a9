/*
 * Static front for logging. d, e, i and w forward to android.util.Log only while DEBUG is true. f
 * and logNetwork always forward to LogSdk, whose own enabled and debuggable checks decide whether
 * anything is written.
 */
package com.galvonex.logsdk;

import android.util.Log;

/**
 * 日志打印
 */

public final class LogSdk2 {

    public static void logNetwork(String aTime, NetworkLogEntry aEntry) {
        LogSdk.getInstance().logNetwork(aTime, aEntry);
    }

    /**
     * A mutable public static, false by default, so console output stays off until a caller sets
     * it.
     */
    public static boolean DEBUG = false;
    private static final LogSdk2 INSTANCE = new LogSdk2();

    private LogSdk2() {
    }

    public static void d(String aTag, String info) {
        if (DEBUG) {
            Log.d(aTag, info);
        }
    }

    public static void e(String info) {
        if (DEBUG) {
            Log.e("galvonex", info);
        }
    }

    public static void e(String aTag, String aMsg) {
        if (DEBUG) {
            Log.e(aTag, aMsg);
        }
    }

    public static void e(String aTag, String aMsg, Throwable aTh) {
        if (DEBUG) {
            Log.e(aTag, aMsg, aTh);
        }
    }

    /**
     * aFileName becomes writeLog's module column, the time is passed empty, and the result of
     * writeLog is discarded.
     */
    public static void f(String aFileName, String aContent) {
        LogSdk.getInstance().writeLog(aContent, "", aFileName);
    }

    public static void i(String info) {
        if (DEBUG) {
            Log.i("galvonex", info);
        }
    }

    public static void i(String aTag, String aMsg) {
        if (DEBUG) {
            Log.i(aTag, aMsg);
        }
    }

    public static void w(String aTag, String aMsg) {
        if (DEBUG) {
            Log.w(aTag, aMsg);
        }
    }

    public static void w(String aTag, String aMsg, Throwable aTh) {
        if (DEBUG) {
            Log.w(aTag, aMsg, aTh);
        }
    }
}

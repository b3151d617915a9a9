/*
 * Each call first sets the tag on the galvonex Logger, then writes the message at info level.
 * debug uses a fixed tag, while logTagged takes the caller's. Nothing is logged while debugEnabled
 * is false, its default.
 */
package com.melvenix.android.util;

/**
 * Deprecated debug logger; forwards to com.galvonex.utils.Logger when
 * debugEnabled is set.
 */
@Deprecated
public class Logger {
    public static boolean debugEnabled = false;

    public static void logTagged(String tag, String message) {
        if (debugEnabled) {
            com.galvonex.utils.Logger.forTag(tag, 2);
            com.galvonex.utils.Logger.info(message);
        }
    }

    public static void debug(String message) {
        if (debugEnabled) {
            com.galvonex.utils.Logger.forTag("Kingdee", 2);
            com.galvonex.utils.Logger.info(message);
        }
    }
}

package com.galvonex.utils;

/**
 * 日志输出已关闭，所有方法均为空实现
 */
public final class Logger {
    /**
     * The shared instance that both forTag overloads return.
     */
    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    /**
     * Delegates with a null tag, as do the other single-argument overloads.
     */
    public static void fine(String msg) {
        fine(null, msg);
    }

    public static void fine(String tag, String msg) {

    }


    public static void debug(String msg) {
        debug(null, msg);
    }

    public static void debug(String tag, String msg) {
    }

    public static void debug(String tag, String msg, Throwable t) {
    }

    public static void verbose(String msg) {
        verbose(null, msg);
    }

    public static void verbose(String tag, String msg) {
    }

    public static void verbose(String tag, String msg, Throwable t) {
    }

    public static void info(String msg) {
        info(null, msg);
    }

    public static void info(String tag, String msg) {
    }

    public static void info(String tag, String msg, Throwable t) {
    }


    public static void warn(String msg) {
        warn(null, msg);
    }

    public static void warn(String tag, String msg) {
    }

    public static void warn(String tag, String msg, Throwable t) {
    }


    public static void error(String msg) {
        error(null, msg);
    }

    public static void error(String tag, String msg) {
    }

    public static void error(String tag, String msg, Throwable t) {
    }

    /**
     * Ignores the tag and always returns the same shared instance.
     */
    @Deprecated
    public static Logger forTag(String tag) {
        return INSTANCE;
    }

    /**
     * Ignores both the tag and the level, and returns the same shared instance as forTag(tag).
     */
    @Deprecated
    public static Logger forTag(String tag, int level) {
        return INSTANCE;
    }
}

/*
 * Static logging calls at six levels, each with a short alias. The one-argument forms pass a null
 * tag, the short forms forward to the long ones, and forTag gives back the single shared instance
 * whatever tag or level it gets.
 */
package com.galvonex.utils;

/**
 * 日志输出已关闭，所有方法均为空实现
 */
public final class Logger {
    /**
     * Every method is static, so this object, the one forTag hands out, offers nothing beyond the
     * static calls.
     */
    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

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
     * Short forms, one per level: f = fine, d = debug, v = verbose, i = info, w = warn, e = error.
     */
    public static void f(String tag, String msg) {
        fine(tag, msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }

    public static void v(String msg) {
        verbose(msg);
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void v(String tag, String msg, Throwable t) {
        verbose(tag, msg, t);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        info(tag, msg, t);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        warn(tag, msg, t);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    /**
     * The tag is ignored, so all callers get the same INSTANCE.
     */
    @Deprecated
    public static Logger forTag(String tag) {
        return INSTANCE;
    }

    @Deprecated
    public static Logger forTag(String tag, int level) {
        return INSTANCE;
    }
}

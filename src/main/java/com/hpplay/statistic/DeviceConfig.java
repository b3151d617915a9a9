/*
 * Installs a process-wide crash hook that reports each uncaught throwable with its stack trace
 * through StatisticUploader.reportKeyValue, then hands it to the previously installed handler.
 */
package com.hpplay.statistic;

import android.content.Context;

/**
 * 捕获未处理的异常并上报，之后交给原来的默认处理器
 */
public class DeviceConfig implements Thread.UncaughtExceptionHandler {


    private static DeviceConfig instance = new DeviceConfig();
    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private DeviceConfig() {
    }

    public static DeviceConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The existing default handler is read before it is replaced, so the crash path can chain
        // to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringBuffer sb = new StringBuffer();
        sb.append(e.toString() + "\n");
        StackTraceElement[] stack = e.getStackTrace();
        for (StackTraceElement s : stack) {
            sb.append(s.toString());
            sb.append("\n");
        }
        // The throwable's toString becomes the key, and the value holds that text plus one stack
        // frame per line.
        StatisticUploader.reportKeyValue(e.toString(), sb.toString());
        defaultHandler.uncaughtException(t, e);

    }
}

// Stand-in for Tencent Mars (com.tencent.mars): the native network stack is not rebuilt here; the xlog file appender. The stand-in writes each line to android.util.Log.
package com.tencent.mars.xlog;

public class Xlog implements Log.LogImp {
    private static boolean consoleOpen;

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, String pubKey) {
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleOpen = isOpen;
    }

    @Override
    public void logF(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        android.util.Log.println(android.util.Log.ERROR, tag == null ? "" : tag, String.valueOf(log));
    }

    @Override
    public void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        android.util.Log.e(tag == null ? "" : tag, String.valueOf(log));
    }

    @Override
    public void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        android.util.Log.i(tag == null ? "" : tag, String.valueOf(log));
    }

    @Override
    public void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        android.util.Log.d(tag == null ? "" : tag, String.valueOf(log));
    }

    @Override
    public void appenderClose() {
    }

    @Override
    public void appenderFlush(boolean isSync) {
    }
}

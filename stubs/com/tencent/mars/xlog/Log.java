// Stand-in for Tencent Mars (com.tencent.mars): the native network stack is not rebuilt here; the log front end, passing each line to its LogImp.
package com.tencent.mars.xlog;

public class Log {
    public interface LogImp {
        void logF(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void appenderClose();

        void appenderFlush(boolean isSync);
    }

    private static LogImp logImp = new Xlog();

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static LogImp getImpl() {
        return logImp;
    }

    public static void appenderClose() {
        logImp.appenderClose();
    }

    public static void appenderFlush(boolean isSync) {
        logImp.appenderFlush(isSync);
    }

    public static void f(String tag, String msg) {
        logImp.logF(tag, "", "", 0, android.os.Process.myPid(), Thread.currentThread().getId(), 0, msg);
    }

    public static void e(String tag, String msg) {
        logImp.logE(tag, "", "", 0, android.os.Process.myPid(), Thread.currentThread().getId(), 0, msg);
    }

    public static void i(String tag, String msg) {
        logImp.logI(tag, "", "", 0, android.os.Process.myPid(), Thread.currentThread().getId(), 0, msg);
    }

    public static void d(String tag, String msg) {
        logImp.logD(tag, "", "", 0, android.os.Process.myPid(), Thread.currentThread().getId(), 0, msg);
    }
}

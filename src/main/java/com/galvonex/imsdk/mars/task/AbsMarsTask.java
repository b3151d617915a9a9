/*
 * Common base for Mars tasks. Configuration lives in the properties Bundle, which the constructor
 * seeds from a MarsTask annotation on the runtime class and getProperties exposes. Tasks order
 * themselves by the priority field. reportStat writes a type-19 log line naming the session and
 * cgi path, and clearSession restarts the timing clock.
 */
package com.galvonex.imsdk.mars.task;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.remote.MarsTaskWrapper;
import com.galvonex.imsdk.mars.util.BundleFormatter;
import com.galvonex.imsdk.mars.util.MarsTask;
import com.galvonex.logsdk.LogRecord;
import com.galvonex.logsdk.LogSdk;

/**
 * Mars 任务封装类
 */
public abstract class AbsMarsTask extends MarsTaskWrapper.MarsTaskWrapperStub implements Comparable {
    /**
     * 优先级别常量定义
     */
    public static int PRIORITY_HIGH = 1;
    /**
     * compareTo ranks lower values first, so PRIORITY_HIGH (1) sorts before PRIORITY_LOW (100).
     */
    public static int PRIORITY_MID_HIGH = 20;
    public static int PRIORITY_NORMAL = 50;
    public static int PRIORITY_LOW = 100;

    /**
     * 优先级，数字越小越优先
     */
    public int priority = 0;

    /**
     * mars任务构造传参
     */
    public Bundle properties = new Bundle();
    /**
     * 记录开始时间
     */
    public long startRealtime;

    /**
     * Without the annotation nothing is written, leaving host, path, transport flags and cmd id
     * unset in properties.
     */
    public AbsMarsTask() {
        Class<? extends AbsMarsTask> clzz = getClass();
        MarsTask marsTask = clzz.getAnnotation(MarsTask.class);
        if (marsTask != null) {
            setHostAndPath(marsTask.host(), marsTask.path());
            setShortSupport(marsTask.shortLink());
            setLongSupport(marsTask.longLink());
            setCmdId(marsTask.cmdId());
        }
    }

    /**
     * The action text joins session id, cgi path and description with spaces: session abc, path
     * /msg and description start give "abc /msg start". An empty session becomes 0 and an empty
     * path becomes -. If cgi_path is absent, the length call throws and the catch drops the log
     * line.
     */
    public void reportStat(String fileName, String funcName, String actionDesc) {
        try {
            LogRecord logRecord = new LogRecord();
            logRecord.setType("19");
            StringBuilder actionBuilder = new StringBuilder();
            String session = MarsServiceProxy.getInstance().getSessionIdText();
            if (TextUtils.isEmpty(session)) {
                actionBuilder.append("0");
            } else {
                actionBuilder.append(session);
            }
            actionBuilder.append(" ");
            String cgi = properties.getString("cgi_path");
            cgi = cgi.length() > 0 ? cgi : "-";
            actionBuilder.append(cgi).append(" ").append(actionDesc);
            logRecord.setAction(actionBuilder.toString());
            logRecord.setFileName(fileName);
            logRecord.setFuncName(funcName);
            LogSdk.getInstance().logFormatted("", logRecord, 19);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearSession() throws RemoteException {
        // Records the monotonic clock, which is unaffected by wall-clock changes, as the task's
        // start time.
        startRealtime = SystemClock.elapsedRealtime();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Equal priorities compare as 0, so their relative order is left to the container.
        int ret = 0;
        // Comparing with anything that is not an AbsMarsTask throws ClassCastException.
        AbsMarsTask task = (AbsMarsTask) o;
        if (priority > task.priority) {
            ret = 1;
        } else if (priority < task.priority) {
            ret = -1;
        }
        return ret;
    }

    public AbsMarsTask setHostAndPath(String host, String path) {
        // An empty host is stored as null; the path is stored as given.
        properties.putString("host", "".equals(host) ? null : host);
        properties.putString("cgi_path", path);
        return this;
    }

    @Override
    public Bundle getProperties() {
        return properties;
    }

    public AbsMarsTask setLongSupport(boolean isSupport) {
        properties.putBoolean("long_support", isSupport);
        return this;
    }

    public AbsMarsTask setShortSupport(boolean isSupport) {
        properties.putBoolean("short_support", isSupport);
        return this;
    }

    public AbsMarsTask setCmdId(int cmdId) {
        properties.putInt("cmd_id", cmdId);
        return this;
    }

    @Override
    public String toString() {
        return "AbsMarsTask: " + BundleFormatter.format(properties);
    }
}

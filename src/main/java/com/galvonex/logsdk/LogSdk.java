/*
 * Formats tracking and network events into space-separated lines and hands them to the xlog
 * appender that init opens for the current process. init must run first: it copies the LogConfig
 * values, sets up DebugFlag and, when enabled, loads the native libraries and opens the appender.
 * Until then every write method returns false. Each line starts with a shared header of app, OS,
 * version, user, device and network columns, followed by the fields of the record. Debuggable
 * builds send formatted and network lines with file and function names, and writeLog writes
 * nothing in them.
 */
package com.galvonex.logsdk;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.galvonex.logsdk.util.DebugFlag;
import com.galvonex.logsdk.util.NetworkChecker;
import com.galvonex.logsdk.util.NetworkUtils;
import com.galvonex.logsdk.file.LogWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 打印log到本地指定的文件中
 */

public class LogSdk {

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private volatile static LogSdk instance = null;
    private boolean debugMode = false;
    /**
     * Set only by init. It gates initXlog and all three write methods, so nothing is written until
     * init is called with true.
     */
    private boolean enabled = false;
    private String userId, deviceId;
    private String eId;
    private Context context;
    private String clientId;
    private LogWriter logSwitch = LogWriter.getInstance();
    private LogSource logSource = new LogSource();

    private LogSdk() {
    }

    /**
     * Chooses which record fields follow the header according to logType. Type 3 writes "header
     * type module action msg " without time, 4 and 5 add the time, 13 to 15 keep only type and
     * action, 99 keeps only type, and any other value writes type, action and time. Null fields
     * are appended as "null". The result always ends with a space.
     */
    private String buildFormattedLog(LogRecord aRecord, int logType, String time) {
        String header = buildCommonHeader();
        /**
        @param type log类型
        @param tag 模块
        @param action 事件
        @param extra 其余扩展信息
        */
        String type = aRecord.getType();
        String module = aRecord.getTag();
        String action = aRecord.getAction();
        String msg = aRecord.getMessage();

        // Writing "-" keeps the time a non-empty column when the caller passes none.
        if(TextUtils.isEmpty(time)) {
            time = "-";
        }

        // For example, logType 4 with an empty type writes "4" as the type column.
        if(TextUtils.isEmpty(type)) {
            type = String.valueOf(logType);
        }

        StringBuilder msgBuilder = new StringBuilder();

        switch (logType) {

            case 3:
                msgBuilder.append(header)
                        .append(" ")
                        .append(type)
                        .append(" ")
                        .append(module)
                        .append(" ")
                        .append(action)
                        .append(" ")
                        .append(msg)
                        .append(" ");
                break;

            case 4:
                msgBuilder.append(header)
                        .append(" ")
                        .append(type)
                        .append(" ")
                        .append(module)
                        .append(" ")
                        .append(action)
                        .append(" ")
                        .append(msg)
                        .append(" ")
                        .append(time)
                        .append(" ");
                break;

            case 5:
                msgBuilder.append(header)
                        .append(" ")
                        .append(type)
                        .append(" ")
                        .append(module)
                        .append(" ")
                        .append(action)
                        .append(" ")
                        .append(msg)
                        .append(" ")
                        .append(time)
                        .append(" ");
                break;

            case 13:
                msgBuilder.append(header)
                        .append(" ")
                        .append(type)
                        .append(" ")
                        .append(action)
                        .append(" ");
                break;

            case 14:
                msgBuilder.append(header)
                        .append(" ")
                        .append(type)
                        .append(" ")
                        .append(action)
                        .append(" ");
                break;

            case 15:
                msgBuilder.append(header)
                        .append(" ")
                        .append(type)
                        .append(" ")
                        .append(action)
                        .append(" ");
                break;

            case 99:
                msgBuilder.append(header)
                        .append(" ")
                        .append(type)
                        .append(" ");
                break;

            // 默认日志记录方式
            default:
                msgBuilder.append(header)
                        .append(" ")
                        .append(type)
                        .append(" ")
                        .append(action)
                        .append(" ")
                        .append(time)
                        .append(" ");
                break;
        }
        return msgBuilder.toString();
    }

    //拼网络日志
    private String buildNetworkLog(NetworkLogEntry aEntry) {
        // Returns the header alone when aEntry is null. Otherwise the columns after the header are
        // version, tag, url, event, extra1, extra2 and extra3. A null tag throws here, and
        // logNetwork catches it and drops the line.
        String records = buildCommonHeader();
        if (aEntry != null) {
            String url = aEntry.getUrl();
            // Underscores keep a multi-word tag in a single column.
            String tag = aEntry.getTag().replace(" ", "_");
            String event = aEntry.getEvent();
            String beginTime = aEntry.getExtra1();
            String responseTime = aEntry.getExtra2();
            String param = aEntry.getExtra3();

            records = records +
                    " " +
                    aEntry.getVersion() +
                    " " +
                    tag +
                    " " +
                    url +
                    " " +
                    event +
                    " " +
                    beginTime +
                    " " +
                    responseTime +
                    " " +
                    param;

        }

        return records;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static LogSdk getInstance() {
        if (instance == null) {
            synchronized (LogSdk.class) {
                if (instance == null) {
                    instance = new LogSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception thrown while closing the appender is ignored.
     */
    public static void closeAppender() {
        try {
            Log.appenderClose();
        } catch (Exception e) {

        }
    }

    /**
     * Produces "network app release shortVc user wsid brand_model deviceId isp netType signal". If
     * anything throws, for example a null versionName or a null context before init, it returns
     * "", and the event line then begins with a space.
     */
    private String buildCommonHeader() {
        String record = "";
        try {
            String app = clientId;
            String version = android.os.Build.VERSION.RELEASE.replace(" ", "_");
            String vc = PermissionUtils.getVersionName(context);
            // Keeps only the part before the first dash: "10.2.5-beta" becomes "10.2.5", and a
            // version without a dash stays whole.
            String shortVc = vc.split("[-]")[0];
            String user = userId;
            // The placeholders "-" and "0" keep every column a single non-empty token, so the
            // column count stays fixed.
            if (TextUtils.isEmpty(user)) {
                user = "-";
            }

            String wsid = "0";
            if (!TextUtils.isEmpty(eId)) {
                wsid = eId;
            }

            // URL-encoding turns each part into one token: brand "Acme" with model "X 1" gives
            // "Acme_X+1".
            String phoneModel = PermissionUtils.urlEncode(android.os.Build.BRAND) + "_" + PermissionUtils.urlEncode(android.os.Build.MODEL);
            phoneModel = phoneModel.replace(" ", "_");
            String deviceId = this.deviceId;
            String isp = NetworkChecker.getISPName(context);
            if (TextUtils.isEmpty(isp)) {
                isp = "noSim";
            }
            isp = isp.replace(" ", "_");
            String netType = NetworkUtils.getNetworkType(context);
            int networkSignal;
            // Without fine location permission, 9999 is written in place of a signal reading, and
            // a permission request is made with this object as host.
            if(!PermissionUtils.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)){
                PermissionUtils.requestPermissions3(this, 100, Manifest.permission.ACCESS_FINE_LOCATION);
                networkSignal = 9999;
            }else{
                networkSignal = NetworkUtils.getSignalStrength(context);
            }
            record = "network " + app + " " + version + " " + shortVc + " " + user + " " + wsid + " " + phoneModel + " " + deviceId +
                    " " + isp + " " + netType + " " + networkSignal;
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Does nothing unless enabled. The native libraries must load before any Xlog call. Exceptions
     * and errors are swallowed, so logging can stay without an implementation.
     */
    private void initXlog(Context context) {
        if (enabled) {
            try {
                System.loadLibrary("stlport_shared");
                System.loadLibrary("marsxlog");

                // Each process gets its own directory, for example LOG_DIR + "/com.app:push", and
                // its own cache directory under the app's internal files dir.
                final String logPath = LogPaths.LOG_DIR + "/" + getProcessName(context);

                // xlog 文件保存路径
                final String cachePath = context.getFilesDir() + "/YZL_LOG/xlog/" + getProcessName(context);

                String tag = "";
                // The imservice process tags its logs with clientId alone. Other processes prefix
                // their suffix: process "com.app:push" with clientId "c1" gives "push_c1", and a
                // process name without a colon gives "yzj_c1".
                if(isImserviceProcess(context)){
                    tag = clientId;
                }
                else{
                    tag = getProcessSuffix(context) + "_" + clientId;
                }
                // Debuggable builds open the appender with an empty last argument and turn console
                // output on; other builds pass the fixed string and turn console output off.
                if (DebugFlag.isDebuggable()) {
                    Xlog.appenderOpen(1, 0, cachePath, logPath, tag, "");
                    Xlog.setConsoleLogOpen(true);
                } else {
                    Xlog.appenderOpen(2, 0, cachePath, logPath, tag, "bda3f3cee172170d579fcd2020206f9f17f847ad921e08c8d96ceff131db39c834218b711c522b121cc26ca002c450d4f95a3c16887212988e84a24b3f64cfd6");
                    Xlog.setConsoleLogOpen(false);
                }

                // Registers the Xlog instance with Log. The debuggable branches of logFormatted
                // and logNetwork reach it through Log.getImpl().
                Log.setLogImp(new Xlog());
            } catch (Throwable e) {
            }
        }
    }

    /**
     * An empty process name counts as not imservice. Otherwise the name is matched on the
     * substring ":imservice". Each getProcessName call queries ActivityManager again.
     */
    private boolean isImserviceProcess(Context context) {
        if (TextUtils.isEmpty(getProcessName(context))) return false;
        return getProcessName(context).contains(":imservice");
    }

    /**
     * Returns the text after the last colon ("com.app:push" gives "push"), or "yzj" when the name
     * has no colon.
     */
    private String getProcessSuffix(Context context) {
        String[] processElements = getProcessName(context).split(":");
        if (processElements != null && processElements.length > 1) {
            return processElements[processElements.length - 1];
        }
        return "yzj";
    }

    /**
     * Scans the running processes for this pid; if several entries match, the last one wins.
     * Returns "" when none matches. An exception while reading an entry falls back to the
     * application's declared process name.
     */
    private String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        String process = "";
        for (ActivityManager.RunningAppProcessInfo info : list) {
            try {
                if (info.pid == pid) {
                    process = info.processName;
                }
            } catch (Exception e) {
                process = context.getApplicationInfo().processName;
            }
        }
        return process;
    }

    /**
     * A new SimpleDateFormat is created on every call because instances of that class are not
     * thread-safe. The output is local time with milliseconds.
     */
    private String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return dateFormat.format(new Date());
    }

    /**
     * Returns false when disabled or debuggable; otherwise it returns true even if the write
     * throws. The line is "<now> module time log\n", so f("net", "hi") produces two spaces between
     * "net" and "hi" because its time is empty.
     */
    public boolean writeLog(String log, String time, String module) {

        if (!enabled) {
            return false;
        }

        if (DebugFlag.isDebuggable()) {
            return false;
        }

        boolean result = true;
        // Replacing a null time with "" keeps the word "null" out of the line.
        if (TextUtils.isEmpty(time)) {
            time = "";
        }

        String appendLog = getTime() + " " + module + " " + time + " " + log + "\n";

        try {
            Log.f(module, appendLog);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * aConfig must not be null. DebugFlag is set up before initXlog, which branches on
     * DebugFlag.isDebuggable().
     */
    public void init(Context context, LogConfig aConfig, boolean aEnabled) {
        this.enabled = aEnabled;
        this.deviceId = aConfig.getDeviceId();
        this.context = context;
        this.userId = aConfig.getUserId();
        this.clientId = aConfig.getClientId();
        this.debugMode = aConfig.isDebug();
        this.eId = aConfig.geteId();
        DebugFlag.initDebuggable(context);
        initXlog(context);
    }

    /**
     * Returns true whenever enabled, even if formatting or writing fails. A null time throws
     * inside the try, and the event is silently dropped.
     */
    public boolean logFormatted(String time, LogRecord aRecord, int logType) {
        if (!enabled) {
            return false;
        }

        boolean result = true;
        try {
            // Underscores keep a time such as "12:00 01" in a single column.
            time = time.replace(" ", "_");
            String appendLog = buildFormattedLog(aRecord, logType, time) + "\n";
            if (DebugFlag.isDebuggable()) {
                Log.getImpl().logF("", aRecord.getFileName(), aRecord.getFuncName(), 0, android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), appendLog);
            } else {
                Log.f("", appendLog);
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Appends the time after the entry's fields. A null aEntry gives a line with only header and
     * time in non-debuggable builds; in debuggable builds the getFileName call throws and the line
     * is dropped.
     */
    public boolean logNetwork(String time, NetworkLogEntry aEntry) {
        if (!enabled) {
            return false;
        }
        boolean result = true;
        try {
            time = time.replace(" ", "_");
            String appendLog = buildNetworkLog(aEntry) + " " + time + "\n";
            if (DebugFlag.isDebuggable()) {
                Log.getImpl().logF("", aEntry.getFileName(), aEntry.getFuncName(), 0, android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), appendLog);
            } else {
                Log.f("", appendLog);
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 写入日志开关
     */
    public boolean isLogEnabled() {
        return enabled;
    }

    /**
     * Does not check enabled, so it calls Log even before init has run.
     */
    public void appenderFlush(boolean isSync) {
        Log.appenderFlush(isSync);
    }

    public void setLogTag(String tag) {
        logSource.setTag(tag);
    }

    /**
     * buildCommonHeader reads deviceId on every line, so the new value applies to the next write
     * without calling init again.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}

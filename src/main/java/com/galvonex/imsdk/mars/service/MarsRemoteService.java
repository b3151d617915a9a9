/*
 * Bridges the Mars networking library and remote clients through the MarsService binder stub, and
 * also serves as Mars's app, signal-detect and transport callback. A client calls startLogin to
 * set server addresses and credentials and open the session, then sendRequest to start tasks. Each
 * task's wrapper is kept in a static map by task id, and Mars pulls request bytes through req2Buf,
 * hands back response bytes through buf2Resp and closes the task in onTaskEnd. Pushes arrive in
 * onPush: "push" JSON is acknowledged here, and anything else goes to the registered filters. When
 * a remote callback throws RemoteException, an exception broadcast is sent.
 */
package com.galvonex.imsdk.mars.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.BaseEvent;
import com.tencent.mars.Mars;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;
import com.galvonex.imsdk.mars.util.MarsTask;
import com.galvonex.imsdk.mars.remote.MarsPushMessageFilter;
import com.galvonex.imsdk.mars.remote.MarsService;
import com.galvonex.imsdk.mars.remote.MarsSessionCallback;
import com.galvonex.imsdk.mars.remote.MarsTaskWrapper;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.util.HttpClientFactory;
import com.galvonex.utils.DeviceInfo2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import com.galvonex.imsdk.mars.task.AbsJsonMarsTask;

public class MarsRemoteService extends MarsService.Stub implements AppLogic.ICallBack, SdtLogic.ICallBack, StnLogic.ICallBack {

    /**
     * Static, so every instance shares it, keyed by Mars task id. Entries are added in sendRequest
     * and removed in onTaskEnd, in cancel, or when buf2Resp's callback fails.
     */
    private static Map<Integer, TaskRecord> taskRecords = new ConcurrentHashMap<Integer, TaskRecord>();

    public static final String DEVICE_NAME = Build.MANUFACTURER + "-" + Build.MODEL;
    public static String osVersion = "android-" + android.os.Build.VERSION.SDK_INT;

    private MarsSessionCallback sessionListener;
    private boolean sessionOpened = false;
    private Context context;
    private AppLogic.AccountInfo accountInfo = new AppLogic.AccountInfo();
    private AppLogic.DeviceInfo deviceInfo = new AppLogic.DeviceInfo(DEVICE_NAME,osVersion);
    private ConcurrentLinkedQueue<MarsPushMessageFilter> pushListeners = new ConcurrentLinkedQueue<>();
    /**
     * Returned to Mars by getClientVersion; initStn separately passes 1 to
     * StnLogic.setClientVersion.
     */
    private int clientVersion = 200;

    /**
     * Receives requests whose cmd_id is 10 in place of StnLogic, so those get no TaskRecord.
     */
    private TaskDispatcher pushHandler;

    public MarsRemoteService(Context context) {
        this.context = context;
        pushHandler = new TaskDispatcher();
    }

    /**
     * 初始化stn
     */
    private void initStn(String host, int port, int shortPort, String backupIps) {
        // Each setter gets a one-element array, so exactly one long-link port and one backup IP
        // string are registered for the host.
        int[] ports = {port};
        String[] backupIpsArr = {backupIps};
        StnLogic.setLonglinkSvrAddr(host, ports);
        StnLogic.setBackupIPs(host, backupIpsArr);
        StnLogic.setShortlinkSvrAddr(shortPort);
        StnLogic.setClientVersion(1);
        // Addresses are set before Mars.onCreate and the foreground flag, so the long link that
        // makesureLongLinkConnected opens uses them.
        Mars.onCreate(true);
        BaseEvent.onForeground(true);
        StnLogic.makesureLongLinkConnected();
    }

    /**
     * Does nothing without a context; otherwise sends a bare intent with this action and no
     * extras.
     */
    private void notifyExceptionBroadcast() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("com.melvenix.android.imsdk.mars.exception");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public int sendRequest(MarsTaskWrapper wrapper, Bundle param) throws RemoteException {
        // Stays -1 on the cmd_id 10 path, because only the StnLogic path assigns it.
        int taskID = -1;
        int cmdID = param.getInt("cmd_id", -1);

        if (cmdID == 10) {
            pushHandler.sendRequest(wrapper, param);
        } else {
            // The short-link host list always has one entry, taken from "host", and it is null if
            // the bundle lacks that key.
            StnLogic.Task task = new StnLogic.Task(1, 0, "", null);
            String host = param.getString("host");
            String cgiPath = param.getString("cgi_path");
            task.shortLinkHostList = new ArrayList<String>();
            task.shortLinkHostList.add(host);
            task.cgi = cgiPath;
            // An explicit channel_select wins. Otherwise the flags decide: the defaults (short
            // true, long false) give 1, and both false leaves the value the constructor set.
            int channelSelect = param.getInt("channel_select", -1);
            if (channelSelect != -1) {
                task.channelSelect = channelSelect;
            } else {
                boolean shortSupport = param.getBoolean("short_support", true);
                boolean longSupport = param.getBoolean("long_support", false);

                // 3: 长短连接都可用, 1: 仅短连接, 2: 仅长连接
                if (shortSupport && longSupport) {
                    task.channelSelect = 3;
                } else if (shortSupport && !longSupport) {
                    task.channelSelect = 1;
                } else if (!shortSupport && longSupport) {
                    task.channelSelect = 2;
                }
            }
            // A missing cmd_id (-1) keeps the Task's own cmdID, but the record still stores -1.
            if (cmdID != -1) {
                task.cmdID = cmdID;
            }
            // Stored before startTask so that req2Buf and buf2Resp can find the wrapper by this
            // task id.
            taskRecords.put(task.taskID, new TaskRecord(cmdID, wrapper));
            task.sendOnly = param.getBoolean("send_only", false);

            // A 600000 ms total timeout, which is ten minutes, with one retry.
            task.totalTimeout = 600000;
            task.retryCount = 1;
            wrapper.clearSession();
            StnLogic.startTask(task);
            boolean has = StnLogic.hasTask(task.taskID);
            taskID = task.taskID;
        }
        return taskID;
    }

    @Override
    public void registerPushCallback(MarsPushMessageFilter filter) throws RemoteException {
        // Removing before adding keeps each filter at most once. A re-registered filter moves to
        // the tail, so onPush asks it last.
        pushListeners.remove(filter);
        pushListeners.add(filter);
    }

    @Override
    public void setSessionCallback(MarsSessionCallback sessionListener) {
        this.sessionListener = sessionListener;
    }

    @Override
    public void startLogin(String appkey, String openToken, String wsuserId, String token, String host, int port, int shortPort, String backupIps) throws RemoteException {
        // The server addresses are applied only on the first login; later calls only refresh
        // credentials and reopen the session. closeSession does not reset this flag.
        if (!sessionOpened) {
            initStn(host, port, shortPort, backupIps);
            sessionOpened = true;
        }
        SdkConfig.getInstance().setOpenToken(openToken);
        SdkConfig.getInstance().setUserAgent(wsuserId);
        // Parameter keys 1 to 4 carry the appkey, open token, user id and token, in that order.
        StnLogic.setParameter(1, appkey);
        StnLogic.setParameter(2, openToken);
        StnLogic.setParameter(3, wsuserId);
        StnLogic.setParameter(4, token);
        StnLogic.openSession();
    }

    @Override
    public void unregisterPushCallback(MarsPushMessageFilter filter) throws RemoteException {
        pushListeners.remove(filter);
    }

    @Override
    public int buf2Resp(int taskID, Object userContext, byte[] buffer, int[] error, int channelSelect) {
        // A missing record or wrapper returns RESP_FAIL_HANDLE_NORMAL. Otherwise the wrapper's
        // sendData result is passed straight back to Mars as the handling result.
        TaskRecord record = taskRecords.get(taskID);
        if (null == record) {
            //任务数据不对
            return StnLogic.RESP_FAIL_HANDLE_NORMAL;
        }

        MarsTaskWrapper taskWrapper = record.callback;
        if (taskWrapper == null) {
            return StnLogic.RESP_FAIL_HANDLE_NORMAL;
        }
        try {
            //resp buffer
            return taskWrapper.sendData(null == buffer ? new byte[0] : buffer);
        } catch (RemoteException e) {
            notifyExceptionBroadcast();
            // Removing the record means onTaskEnd later finds nothing and skips setPriority for
            // this task.
            taskRecords.remove(taskID);
            return StnLogic.RESP_FAIL_HANDLE_NORMAL;
        }
    }

    @Override
    public void setUserInfo(long uin, String userName) {
        accountInfo.uin = uin;
        accountInfo.userName = userName;
    }

    @Override
    public void cancel(int taskID) throws RemoteException {
        // Once the record is removed, any later Mars callback for this id takes the no-record
        // branch.
        StnLogic.stopTask(taskID);
        taskRecords.remove(taskID);
    }

    @Override
    public void closeSession() throws RemoteException {
        StnLogic.closeSession();
    }

    @Override
    public AppLogic.AccountInfo getAccountInfo() {
        return accountInfo;
    }

    @Override
    public String getAppFilePath() {
        // Returns null without a context, or when getting or creating the files dir throws.
        String path = null;
        if (context != null) {
            try {
                File file = context.getFilesDir();
                if (!file.exists()) {
                    file.createNewFile();
                }
                path = file.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    @Override
    public int getClientVersion() {
        return this.clientVersion;
    }


    @Override
    public String getCurrentLongLinkIp() {
        return StnLogic.getCurrentLongLinkIp();
    }

    @Override
    public AppLogic.DeviceInfo getDeviceType() {
        return deviceInfo;
    }

    @Override
    public int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf
            , ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID) {
        // ECHECK_NEVER tells Mars to skip identify checks on the long link, so nothing is written
        // to the buffers.
        return StnLogic.ECHECK_NEVER;
    }

    @Override
    public int getPid() {
        return android.os.Process.myPid();
    }

    @Override
    public long getSessionId() {
        return StnLogic.getSessionId();
    }

    @Override
    public boolean isLogoned() {
        return false;
    }

    @Override
    public void setForegroundMode(int l) {
        // Only 1 means foreground and forces a long-link reconnect; any other value means
        // background.
        BaseEvent.onForeground(l == 1);
        if (1 == l) {
            StnLogic.makesureLongLinkConnected();
        }
    }

    @Override
    public boolean makesureAuthed() {
        return true;
    }

    @Override
    public boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hash) {
        return false;
    }

    @Override
    public void onNetworkChange() {
        BaseEvent.onNetworkChange();
    }

    @Override
    public String[] onNewDns(String host) {
        // Resolves through the HTTP DNS client. It returns null when the lookup is empty, null or
        // throws UnknownHostException.
        String[] hosts = null;
        try {
            List<InetAddress> dnsLists = HttpClientFactory.httpDns.lookup(host);
            if (dnsLists == null || dnsLists.size() == 0) {
                return null;
            }
            List<String> ips = new ArrayList<String>();
            // With fewer than four addresses, whole passes repeat until at least four entries
            // exist. For example, A,B,C becomes A,B,C,A,B,C, which is six, since the size is
            // checked only after each full pass.
            if (dnsLists.size() < 4) {
                while (ips.size() < 4) {
                    for (InetAddress address : dnsLists) {
                        if (!TextUtils.isEmpty(address.getHostAddress())) {
                            ips.add(address.getHostAddress());
                        }
                    }
                }
            } else {
                for (InetAddress address : dnsLists) {
                    if (!TextUtils.isEmpty(address.getHostAddress())) {
                        ips.add(address.getHostAddress());
                    }
                }
            }
            hosts = new String[ips.size()];
            ips.toArray(hosts);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return hosts;
    }

    @Override
    public int onOpenSession(int CGICmdID, String reason) {
        if (sessionListener != null) {
            try {
                sessionListener.onOpenSession(CGICmdID, reason);
            } catch (RemoteException e) {
                notifyExceptionBroadcast();
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void onPush(int channelID, byte[] content) {
        // If the content is not valid JSON, method stays null and the message goes to the filters.
        String method = null;
        JSONObject foo = null;
        try {
            foo = new JSONObject(new String(content, "utf-8"));
            String cmd = foo.optString("cmd");
            method = cmd;
            Log.i("mars_push", "onPush cmd:" + cmd + ", cmdid:" + channelID);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //此处处理PUSHSVC的推送消息
        if ("push".equals(method)) {
            // optString never returns null, so a missing "msg" yields "" and the JSONException
            // handler logs it. No ack is sent then.
            String msgJsons = foo.optString("msg");
            if (msgJsons != null) {
                try {
                    JSONObject msgFoo = new JSONObject(msgJsons);
                    PushMessage msg = new PushMessage();
                    msg.content = msgFoo.optString("content");
                    msg.groupId = msgFoo.optString("groupId");
                    msg.msgId = msgFoo.optString("msgId");
                    msg.mode = msgFoo.optInt("mode");
                    msg.badge = msgFoo.optInt("badge");

                    //在发送ack之前，先通过反射交给KdweiboPushManager处理
                    try {
                        // The push manager is loaded by name and its static getMessage gets the
                        // context, the msgId and the raw msg JSON. Any reflection failure is only
                        // logged, and the ack is still sent.
                        Class clazz = Class.forName("com.melvenix.android.ui.push.MelvenixPushManager");
                        Method doInitialize = clazz.getMethod("getMessage", Context.class, String.class, String.class);
                        doInitialize.invoke(null, context, msg.msgId, msgJsons);
                    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }


                    // The ack echoes cmd "push" with type "ack", this device's id and the
                    // acknowledged msgId.
                    JSONObject compareFoo = new JSONObject();
                    compareFoo.put("cmd", "push");
                    compareFoo.put("type", "ack");
                    compareFoo.put("deviceId", DeviceInfo2.getInstance().getDeviceId());
                    compareFoo.put("msgId", msg.msgId);

                    AbsJsonMarsTask task = new AckTask(compareFoo, new JSONObject());
                    try {
                        // Goes through this class's own sendRequest, using the bundle that
                        // AckTask's properties supply.
                        sendRequest(task, task.getProperties());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Filters are asked in queue order, and the first to return true stops the loop. A
            // RemoteException broadcasts and moves on to the next filter.
            for (MarsPushMessageFilter filter : pushListeners) {
                try {
                    boolean result = filter.filter(channelID, content);
                    if (result) {
                        break;
                    }
                } catch (RemoteException e) {
                    notifyExceptionBroadcast();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int onTaskEnd(int taskID, Object userContext, int error_type, int error_code) {
        // remove makes this one-shot per task id. Both early exits and the normal path return 0.
        TaskRecord record = taskRecords.remove(taskID);
        if (null == record) {
            //没有找到该taskID 的回调数据
            return 0;
        }
        MarsTaskWrapper taskWrapper = record.callback;
        int cmdId = record.cmdId;
        if (taskWrapper == null) {
            return 0;
        }
        try {
            // The wrapper's setPriority receives the task's final error type and code.
            taskWrapper.setPriority(error_type, error_code);
        } catch (RemoteException e) {
            notifyExceptionBroadcast();
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void reportConnectInfo(int status, int longlinkstatus) {
        if (sessionListener != null) {
            try {
                // The session listener hears the raw statuses first. The same values are then sent
                // through onPush.
                sessionListener.notifyBackground(status, longlinkstatus);
            } catch (RemoteException e) {
                notifyExceptionBroadcast();
                e.printStackTrace();
            }
        }

        try {
            JSONObject foo = new JSONObject();
            foo.put("status", status);
            foo.put("longlinkstatus", longlinkstatus);
            // Channel id 99999 marks a status report. Its JSON has no "push" cmd, so it always
            // goes to the filters.
            onPush(99999, foo.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void reportSignalDetectResults(String s) {
        // Signal detection results go to the filters as UTF-8 bytes on channel id 10005.
        onPush(10005, s.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public void reportTaskProfile(String s) {
    }

    @Override
    public boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] error, int channelSelect) {
        // The wrapper's readBuffer bytes are written into Mars's request buffer. The result is
        // false when the record or wrapper is missing or the read or write fails.
        TaskRecord record = taskRecords.get(taskID);
        if (record == null) {
            return false;
        }
        MarsTaskWrapper taskWrapper = record.callback;
        if (taskWrapper == null) {
            return false;
        }
        try {
            byte[] data = taskWrapper.readBuffer();
            reqBuffer.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            notifyExceptionBroadcast();
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void requestDoSync() {
    }

    @Override
    public String[] requestNetCheckShortLinkHosts() {
        return new String[0];
    }

    @Override
    public void trafficData(int i, int i1) {
    }

    /**
     * Used only for push acks: a short-link, secure, priority-2 task with empty host and path. Its
     * empty hooks drop the ack response and any error.
     */
    @MarsTask(
            longLink = false,
            secure = true,
            priority = 2,
            host = "",
            path = ""
    )
    static class AckTask extends AbsJsonMarsTask {

        AckTask(JSONObject req, JSONObject resp) {
            super(req, resp);
        }

        @Override
        public void buildRequest(JSONObject object) {
        }

        @Override
        public void onResponse(JSONObject object) {
        }

        @Override
        public void setPriority(int errType, int errCode) {
        }
    }

    /**
     * Pairs the cmd id given to sendRequest with the client's wrapper for later Mars callbacks.
     */
    public class TaskRecord {
        public int cmdId;
        public MarsTaskWrapper callback;

        public TaskRecord(int cmdId, MarsTaskWrapper callback) {
            this.cmdId = cmdId;
            this.callback = callback;
        }
    }

    /**
     * Holds fields parsed from a push's "msg" JSON; of these, only msgId is read afterward, by the
     * reflective call and the ack.
     */
    static class PushMessage {

        int mode;
        int badge;
        String groupId;
        String msgId;
        String content;

        @Override
        public String toString() {
            return "Foo{" +
                    "mode=" + mode +
                    ", badge=" + badge +
                    ", groupId='" + groupId + '\'' +
                    ", msgId='" + msgId + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }
}

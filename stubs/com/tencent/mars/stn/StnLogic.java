// Stand-in for Tencent Mars (com.tencent.mars.stn.StnLogic): the native long-link stack is not
// rebuilt here. Tasks that may use the short link are sent as an HTTP POST of the bytes that
// ICallBack.req2Buf gives to http://<short link host>:<short link port><cgi>, the answer goes to
// buf2Resp and the end to onTaskEnd, on a worker thread. The long link is never connected, so
// opening a session is answered on a worker thread with onOpenSession(ECTLOCAL, reason).
package com.tencent.mars.stn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StnLogic {
    /** buf2Resp's answers. */
    public static final int RESP_FAIL_HANDLE_NORMAL = 0;
    public static final int RESP_FAIL_HANDLE_DEFAULT = -1;
    public static final int RESP_FAIL_HANDLE_TASK_END = -14;

    /** getLongLinkIdentifyCheckBuffer's answers. */
    public static final int ECHECK_NOW = 0;
    public static final int ECHECK_NEXT = 1;
    public static final int ECHECK_NEVER = 2;

    /** onTaskEnd's error types. */
    public static final int ECTOK = 0;
    public static final int ECTFALSE = 1;
    public static final int ECTDIAL = 2;
    public static final int ECTHTTP = 4;
    public static final int ECTLOCAL = 9;

    /** Channels of a task. */
    public static final int SHORT = 1;
    public static final int LONG = 2;
    public static final int BOTH = 3;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static class Task {
        public int taskID = NEXT_ID.getAndIncrement();
        public int cmdID;
        public int channelSelect;
        public String cgi;
        public ArrayList<String> shortLinkHostList;
        public boolean sendOnly;
        public int retryCount = -1;
        public int totalTimeout;
        public Object userContext;

        public Task() {
        }

        public Task(int channelSelect, int cmdID, String cgi, ArrayList<String> shortLinkHostList) {
            this.channelSelect = channelSelect;
            this.cmdID = cmdID;
            this.cgi = cgi;
            this.shortLinkHostList = shortLinkHostList;
        }
    }

    public interface ICallBack {
        boolean makesureAuthed();

        String[] onNewDns(String host);

        void onPush(int cmdid, byte[] data);

        boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect);

        int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect);

        int onTaskEnd(int taskID, Object userContext, int errType, int errCode);

        void trafficData(int send, int recv);

        void reportConnectInfo(int status, int longlinkstatus);

        int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf, ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID);

        boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hashCodeBuffer);

        void requestDoSync();

        String[] requestNetCheckShortLinkHosts();

        boolean isLogoned();

        void reportTaskProfile(String taskString);

        int onOpenSession(int cgiCmdId, String reason);
    }

    private static ICallBack callBack;
    private static String longLinkHost;
    private static int[] longLinkPorts;
    private static int shortLinkPort = 80;
    private static int clientVersion;
    private static final Map<Integer, String> PARAMETERS = new ConcurrentHashMap<>();
    private static final Map<Integer, Task> TASKS = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static long sessionId;

    public static void setCallBack(ICallBack callback) {
        callBack = callback;
    }

    public static void setLonglinkSvrAddr(String host, int[] ports) {
        longLinkHost = host;
        longLinkPorts = ports;
    }

    public static void setShortlinkSvrAddr(int port) {
        shortLinkPort = port;
    }

    public static void setBackupIPs(String host, String[] ips) {
    }

    public static void setClientVersion(int version) {
        clientVersion = version;
    }

    public static void setParameter(int key, String value) {
        if (value == null) {
            PARAMETERS.remove(key);
        } else {
            PARAMETERS.put(key, value);
        }
    }

    public static void makesureLongLinkConnected() {
    }

    public static void openSession() {
        sessionId = System.currentTimeMillis();
        final ICallBack cb = callBack;
        if (cb != null) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    cb.onOpenSession(ECTLOCAL, "long link not connected");
                }
            });
        }
    }

    public static void closeSession() {
        sessionId = 0;
    }

    public static long getSessionId() {
        return sessionId;
    }

    public static String getCurrentLongLinkIp() {
        return null;
    }

    public static boolean hasTask(int taskID) {
        return TASKS.containsKey(taskID);
    }

    public static void stopTask(int taskID) {
        TASKS.remove(taskID);
    }

    public static void reset() {
        TASKS.clear();
        sessionId = 0;
    }

    public static void startTask(final Task task) {
        TASKS.put(task.taskID, task);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int[] result = send(task);
                ICallBack cb = callBack;
                if (TASKS.remove(task.taskID) != null && cb != null) {
                    cb.onTaskEnd(task.taskID, task.userContext, result[0], result[1]);
                }
            }
        });
    }

    /** Sends one task on the short link; answers {error type, error code}. */
    private static int[] send(Task task) {
        ICallBack cb = callBack;
        if (cb == null || (task.channelSelect & SHORT) == 0 || task.shortLinkHostList == null
                || task.shortLinkHostList.isEmpty()) {
            return new int[]{ECTLOCAL, -1};
        }
        int[] errCode = new int[1];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (!cb.req2Buf(task.taskID, task.userContext, body, errCode, SHORT)) {
            return new int[]{ECTLOCAL, errCode[0]};
        }
        HttpURLConnection connection = null;
        try {
            String host = task.shortLinkHostList.get(0);
            String cgi = task.cgi == null ? "" : task.cgi;
            URL url = new URL("http://" + host + ":" + shortLinkPort + (cgi.startsWith("/") ? cgi : "/" + cgi));
            connection = (HttpURLConnection) url.openConnection();
            if (task.totalTimeout > 0) {
                connection.setConnectTimeout(task.totalTimeout);
                connection.setReadTimeout(task.totalTimeout);
            }
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(body.toByteArray());
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new int[]{ECTHTTP, status};
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                response.write(buffer, 0, n);
            }
            in.close();
            cb.trafficData(body.size(), response.size());
            if (task.sendOnly) {
                return new int[]{ECTOK, 0};
            }
            int handled = cb.buf2Resp(task.taskID, task.userContext, response.toByteArray(), errCode, SHORT);
            return handled == RESP_FAIL_HANDLE_NORMAL ? new int[]{ECTOK, 0} : new int[]{ECTFALSE, handled};
        } catch (Exception e) {
            return new int[]{ECTDIAL, -1};
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

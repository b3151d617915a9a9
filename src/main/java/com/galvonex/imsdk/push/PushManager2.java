/*
 * Process-wide singleton that owns the WebSocket connector, the connection lifecycle and the
 * fan-out of incoming messages to registered PushObservers. connect checks PushStatus and the
 * connectRunning flag, then passes a WebSocketCallback to the connector. On success that callback
 * arms the ping and check-cmd alarms; on close it calls retryConnect, which reports to the
 * listener and schedules a back-off alarm through PushLogger; on failure it only marks the link
 * disconnected. Outgoing text goes through trySendMsg, which sends only while connected. The
 * context, open token and debug flag are set from outside.
 */
package com.galvonex.imsdk.push;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galvonex.imsdk.PushObserver;
import com.galvonex.imsdk.YunConnectionListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 推送管理
 */

public class PushManager2 {

    private static PushManager2 instance;
    private Context context;
    /**
     * True from the start of a connect until its callback reports success, close or failure; it
     * stops a second handshake from starting while one is in flight.
     */
    private AtomicBoolean connectRunning = new AtomicBoolean(false);
    private boolean isDebug;
    private String openToken;
    private YunConnectionListener pushCallback;
    /**
     * A plain HashSet with no synchronization; handleMessage iterates over a copy so it can remove
     * dead observers mid-loop.
     */
    private Set<PushObserver> listeners = new HashSet<>();
    /**
     * 连接器
     */
    private Connector connector = new WebSocketConnector();

    private PushManager2() {
    }

    /**
     * 再次连接SDK
     */
    private void retryConnect() {
        // The listener gets the retry count before it is incremented. For example, after two
        // failed attempts it receives 2, the count becomes 3 and the next reconnect alarm fires in
        // 30 s. No alarm is set while connecting is disabled.
        if (pushCallback != null) {
            try {
                pushCallback.onErrorCode(PushStatus.getRetryCount());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        PushLogger.log("WebSocketManager", "PushBaseTask retryConnect : PushStatus.isConnectUnable == " + PushStatus.isConnectUnable());
        if (!PushStatus.isConnectUnable()) {
            PushLogger.cancelPingTask();
            PushStatus.incrementRetryCount();
            if (getContext() != null) {
                PushLogger.scheduleConnectRetry(getContext());
            }
        }
    }

    public static PushManager2 getInstance() {
        if (instance == null) {
            synchronized (PushManager2.class) {
                if (instance == null) {
                    instance = new PushManager2();
                }
            }
        }
        return instance;
    }

    /**
     * 是否debug测试环境
     *
     * @return true/false
     */
    public boolean isDebugMode() {
        return isDebug;
    }

    /**
     * Being a set, the same observer is stored only once.
     */
    public void addListener(PushObserver observer) {
        if (listeners != null) {
            listeners.add(observer);
        }
    }

    public void setPushCallback(YunConnectionListener pushCallback) {
        this.pushCallback = pushCallback;
    }

    /**
     * 关闭
     */
    public void close() {
        // The flag and status are reset before the connector closes, so a later connect is not
        // blocked by stale state.
        connectRunning.set(false);
        PushLogger.log("WebSocketManager", "close ifConnectRunning == " + connectRunning.get());
        PushStatus.setDisconnected();
        connector.close();
    }

    public void connect() {
        PushLogger.log("WebSocketManager", "startConnect isConnectUnable = " + PushStatus.isConnectUnable() + " and isOpen = " + PushStatus.isConnected() + " or isConnecting = " + PushStatus.isConnecting() + " and ifConnectRunning = " + connectRunning.get());
        // While connecting is disabled, any pending ping and reconnect alarms are cancelled
        // instead, so no retry fires.
        if (!PushStatus.isConnectUnable()) {
            if (!PushStatus.isConnected() && !PushStatus.isConnecting()) {
                if (!connectRunning.get()) {
                    connectRunning.set(true);
                    PushStatus.setConnecting();
                    PushLogger.log("WebSocketManager", "startConnect ifConnectRunning === " + connectRunning.get());
                    connector.connect(new WebSocketCallback() {
                        @Override
                        public void onSuccess() {
                            connectRunning.set(false);
                            // The retry count is reset so the next failure starts back-off at 1 s.
                            // The first ping and the check-cmd alarm are armed from here.
                            PushStatus.setConnected();
                            PushLogger.log("WebSocketManager", "===== conn success == ifConnectRunning === " + connectRunning.get());
                            PushStatus.resetRetryCount();
                            PushLogger.schedulePingTask();
                            if (pushCallback != null) {
                                try {
                                    pushCallback.onConnected();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            PushLogger.scheduleCheckCmdTask();
                        }

                        @Override
                        public void onMessage(String message) {
                            handleMessage(message);
                        }

                        @Override
                        public void onClose(String reason) {
                            if (pushCallback != null) {
                                try {
                                    pushCallback.onDisconnected();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            connectRunning.set(false);
                            PushStatus.setDisconnected();
                            PushLogger.log("WebSocketManager", "onClose ifConnectRunning == " + connectRunning.get());
                            // A closed link always leads into retryConnect, which itself does
                            // nothing while connecting is disabled.
                            retryConnect();
                        }

                        @Override
                        public void onFailed(String reason) {
                            if (pushCallback != null) {
                                try {
                                    pushCallback.onDisconnected();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            connectRunning.set(false);
                            PushStatus.setDisconnected();
                            PushLogger.log("WebSocketManager", "onFailed ifConnectRunning == " + connectRunning.get());
                        }
                    });
                }
            }
        } else {
            PushLogger.cancelPingTask();
            PushLogger.cancelConnectDelayTask();
        }
    }

    public void removeListener(PushObserver observer) {
        if (listeners != null) {
            listeners.remove(observer);
        }
    }

    /**
     * The proxy's app context wins over the one passed to setContext.
     */
    public Context getContext() {
        if (com.galvonex.imsdk.service.IMServiceProxy.appContext != null) {
            return com.galvonex.imsdk.service.IMServiceProxy.appContext;
        }
        return context;
    }

    public String getOpenToken() {
        return openToken;
    }

    /**
     * Empty text is ignored. While connecting is disabled, the call runs a full logout. When not
     * connected, the message is not sent or queued; only a reconnect is scheduled.
     */
    public void trySendMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        PushLogger.log("WebSocketManager", "trySendMsg == " + msg);
        if (PushStatus.isConnectUnable()) {
            PushLogger.log("WebSocketManager", "trySendMsg =不可连接执行断开= ");
            PushLogger.logout();
        } else {
            if (PushStatus.isConnected()) {
                sendMessage(msg);
            } else {
                retryConnect();
            }
        }
    }

    /**
     * Parsing comes first, so invalid JSON is logged and neither cached nor delivered. A pong only
     * cancels the pong timeout. Any other cmd goes to each observer subscribed to it, and an
     * observer whose remote process died (DeadObjectException) is removed from the live set.
     */
    public void handleMessage(String msg) {
        try {
            JSONObject msgObj = new JSONObject(msg);
            PushLogger.cacheMessage(msg);
            final String top = msgObj.optString("cmd");
            if (TextUtils.equals(top, "pong")) {
                PushLogger.cancelPongTask();
            } else {
                Set<PushObserver> copyListeners = new HashSet<>();
                copyListeners.addAll(listeners);
                for (PushObserver observer : copyListeners) {
                    try {
                        if (observer.isTopicSubscribed(top)) {
                            observer.onEvent(top, msg);
                        }
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                        listeners.remove(observer);
                    }
                }
            }
        } catch (Exception e) {
            PushLogger.log("WebSocketManager", "handleMessage error !" + e.getMessage());
        }
    }

    /**
     * Unlike trySendMsg, this skips the status checks; the connector drops the text when no send
     * executor is live or the link is not open.
     */
    public void sendMessage(String message) {
        connector.sendMessage(message);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

}

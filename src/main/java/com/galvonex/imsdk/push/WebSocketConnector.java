/*
 * Implements Connector over networksdk's WebSocketController. Each connect closes any previous
 * client and builds a new one with a logging interceptor, plus Stetho in debug mode, then adapts
 * its open, failure, message and closed callbacks to the push WebSocketCallback. The socket and a
 * single-thread send executor are published only in onOpen, so sendMessage queues text on that
 * executor and drops it when none is live. Every attempt logs its open, failure or close to LogSdk
 * under an id taken from its start time.
 */
package com.galvonex.imsdk.push;

import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.galvonex.logsdk.LogRecord;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.transport.LoggingInterceptor;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.util.UserAgentHolder;
import com.galvonex.networksdk.websocket.ServerRequest;
import com.galvonex.networksdk.websocket.WebSocketConnection;
import com.galvonex.networksdk.websocket.WebSocketController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.WebSocket;

class WebSocketConnector implements Connector {

    /**
     * These codes serve both as the LogRecord type and as the switch key that picks the function
     * name in logEvent.
     */
    private final int openType = 3;
    private final int failureType = 4;
    private final int closeType = 5;
    private WebSocket webSocket;
    private WebSocketController client;
    private ExecutorService sendExecutor;

    /**
     * 生成客户端
     *
     * @param request request
     * @return 客户端
     */
    private WebSocketController buildClient(ApiRequest<?> request) {
        List<Interceptor> interceptors = new ArrayList<>();
        List<Interceptor> netInterceptors = new ArrayList<>();
        interceptors.add(new LoggingInterceptor());
        if (PushManager2.getInstance().isDebugMode()) {
            netInterceptors.add(new StethoInterceptor());
        }
        String userAgent = UserAgentHolder.getUserAgent2();
        return new WebSocketConnection(request, null, interceptors, netInterceptors, userAgent);
    }

    /**
     * 记入记录
     *
     * @param reason 原因
     * @param id     id
     * @param tag    类型
     * @param time   耗时或状态码
     */
    private void logEvent(String reason, String id, int tag, String time) {
        // The message field carries the elapsed milliseconds on open, or the HTTP or close code on
        // failure or close. Any other tag leaves the function name unset.
        LogRecord logRecord = new LogRecord();
        logRecord.setType(tag + "");
        logRecord.setTag(id);
        logRecord.setAction(SdkConfig.getInstance().getAppId() +
                "?useMS=" + "true");
        logRecord.setMessage(time);
        logRecord.setFileName(getClass().getSimpleName());
        switch (tag) {
            case openType:
                logRecord.setFuncName("onOpen");
                break;
            case closeType:
                logRecord.setFuncName("onClose");
                break;
            case failureType:
                logRecord.setFuncName("onFailure");
                break;
            default:
                break;
        }
        LogSdk.getInstance().logFormatted(reason, logRecord, tag);

    }

    /**
     * 是否是打开（连接）状态
     */
    private boolean isOpen() {
        // Reads the shared PushStatus rather than the socket itself, so it turns false as soon as
        // PushManager2 marks the link disconnected.
        return PushStatus.getStatus() == 0;
    }

    /**
     * 连接
     */
    @Override
    public void connect(final WebSocketCallback callback) {
        // The previous client is dropped and the socket reference cleared first, so a stale
        // connection is never reused.
        close();
        String openToken = PushManager2.getInstance().getOpenToken();
        if (TextUtils.isEmpty(openToken)) {
            PushLogger.log("WebSocketConnector", "openToken is empty, skip connect...");
        } else {
            ServerRequest request = new ServerRequest();
            client = buildClient(request);
            // elapsedRealtime is monotonic, so durations are unaffected by clock changes; the same
            // value doubles as the attempt's log id.
            final long startTime = SystemClock.elapsedRealtime();
            final String id = String.valueOf(startTime);
            if (client != null) {
                client.connect(new com.galvonex.networksdk.websocket.WebSocketCallback() {
                    boolean opened = false;
                    private final ExecutorService executor = Executors.newSingleThreadExecutor();

                    @Override
                    public void onOpen(WebSocket w, Response response) {
                        webSocket = w;
                        sendExecutor = executor;
                        opened = true;
                        // For example, an open 350 ms after start is logged with the message
                        // "350".
                        int time = (int) (SystemClock.elapsedRealtime() - startTime);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        logEvent("onOpen success ", id, openType, String.valueOf(time));
                    }

                    @Override
                    public void onFailure(Throwable t, Response response) {
                        if (sendExecutor != null && !sendExecutor.isShutdown()) {
                            sendExecutor.shutdown();
                        }
                        // Both callbacks fire in this order; PushManager2 uses onClose to start a
                        // reconnect. The event is logged as a close if the socket had opened, else
                        // as a failure, with status 0 when there is no response.
                        if (callback != null) {
                            callback.onFailed(t.getMessage());
                        }
                        if (callback != null) {
                            callback.onClose(t.getMessage());
                        }
                        int status = 0;
                        if (response != null) {
                            status = response.code();
                        }
                        if (opened) {
                            logEvent("reason== " + t.getMessage(), id, closeType, "" + status);
                        } else {
                            logEvent("onFailed ==" + t.getMessage(), id, failureType, "" + status);
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        PushLogger.log("WebSocketConnector", "onMessage: " + message);
                        if (callback != null) {
                            callback.onMessage(message);
                        }
                    }

                    @Override
                    public void onClosed(int code, String reason) {
                        PushLogger.log("WebSocketConnector", "onClose: code = " + code + ", reason = " + reason);
                        // The executor is shut down so later sendMessage calls are dropped rather
                        // than queued on a closed link.
                        if (sendExecutor != null && !sendExecutor.isShutdown()) {
                            sendExecutor.shutdown();
                        }
                        if (callback != null) {
                            callback.onClose("code==" + code + "  reason== " + reason);
                        }
                        logEvent("reason== " + reason, id, closeType, "" + code);
                    }
                });
            }
        }
    }

    /**
     * 关闭
     */
    @Override
    public void close() {
        // Any exception here is swallowed, including the null client or executor before the first
        // open. The finally block always clears the references; sendExecutor itself is kept, and
        // sendMessage checks whether it is shut down.
        try {
            client.close();
            sendExecutor.shutdown();
        } catch (Exception e) {
            // 未连接时客户端或线程池为空，忽略
        } finally {
            webSocket = null;
            client = null;
        }

    }

    /**
     * 发送
     *
     * @param message 消息
     */
    @Override
    public void sendMessage(final String message) {
        try {
            // isOpen is checked again when the task runs on the executor thread, since the status
            // may change after queuing. Any send exception is logged rather than thrown.
            if (sendExecutor != null && !sendExecutor.isShutdown()) {
                sendExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isOpen()) {
                                webSocket.send(message);
                            }
                        } catch (Exception e) {
                            PushLogger.log("WebSocketConnector", "sendMsg: Exception = " + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

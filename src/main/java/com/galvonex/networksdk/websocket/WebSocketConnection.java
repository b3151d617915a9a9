/*
 * Opens and closes one WebSocket for an SDK request. The constructor builds a dedicated OkHttp
 * client with the given interceptors, the shared Dispatcher, a chosen resolver and a 30-second
 * ping, and converts the request into an OkHttp Request once. connect replaces any earlier socket
 * and forwards listener events to a WebSocketCallback, turning binary frames into text.
 */
package com.galvonex.networksdk.websocket;

import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.transport.DnsResolver;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.util.HttpClientFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketConnection implements WebSocketController {

    /**
     * Holds the socket from the latest connect call, which close acts on.
     */
    private WebSocket socket;
    private Request request;
    private OkHttpClient httpClient;

    public WebSocketConnection(ApiRequest<?> request, final DnsResolver resolver, List<Interceptor> interceptors, List<Interceptor> networkInterceptors, String userAgent) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (interceptors != null && !interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (networkInterceptors != null && !networkInterceptors.isEmpty()) {
            for (Interceptor interceptor : networkInterceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }

        builder.dispatcher(HttpClientFactory.getDispatcher());
        // A supplied resolver handles all lookups. Without one, the HTTP DNS resolver from
        // HttpClientFactory is used.
        if (resolver != null) {
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    return resolver.lookup(hostname);
                }
            });
        } else {
            builder.dns(HttpClientFactory.httpDns);
        }
        // OkHttp sends a ping every 30 seconds, which keeps idle connections open and fails the
        // socket if no pong arrives.
        builder.pingInterval(30, TimeUnit.SECONDS);
        httpClient = builder.build();
        try {
            // Language is null, so no Accept-Language header is added. If building fails, the
            // error is only logged and request stays null, which turns every later connect into a
            // no-op.
            this.request = HttpClientFactory.buildRequest(request, userAgent, (String) null);
        } catch (Exception e) {
            LogSdk2.e("[WebSocket]Request创建失败！！！", e.getMessage());
        }
    }

    @Override
    public void connect(final WebSocketCallback callback) {
        if (request == null) {
            LogSdk2.e("[WebSocket]Request创建失败，无法创建连接！！！");
            return;
        }
        // Shuts down the previous socket first, so reconnecting does not leave the earlier one
        // open.
        close();
        this.socket = httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (callback != null) {
                    callback.onOpen(webSocket, response);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (callback != null) {
                    callback.onMessage(text);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are decoded as UTF-8 and delivered through the same text callback.
                if (callback != null) {
                    callback.onMessage(bytes.utf8());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                // the server closes the link: answering its close ends the socket and calls onClosed
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (callback != null) {
                    callback.onClosed(code, reason);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (callback != null) {
                    callback.onFailure(t, response);
                }
            }
        });
    }

    @Override
    public void close() {
        // cancel tears the connection down at once without a closing handshake. Exceptions from
        // cancel or close are ignored, so repeated calls, including the one at the start of
        // connect, do not throw.
        if (socket != null) {
            try {
                socket.cancel();
                socket.close(1000, "byUser");
            } catch (Exception e) {
            }
        }
    }
}

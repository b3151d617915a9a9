/*
 * Receives WebSocket events: open, text messages (binary frames arrive decoded), the close code
 * and reason, and failures.
 */
package com.galvonex.networksdk.websocket;

import okhttp3.Response;
import okhttp3.WebSocket;

public interface WebSocketCallback {
    void onOpen(WebSocket webSocket, Response response);

    void onMessage(String text);

    void onClosed(int code, String reason);

    void onFailure(Throwable t, Response response);
}

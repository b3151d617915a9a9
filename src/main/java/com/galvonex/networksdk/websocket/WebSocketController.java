/*
 * Lets callers open a WebSocket with a callback and then close it.
 */
package com.galvonex.networksdk.websocket;

public interface WebSocketController {
    void connect(WebSocketCallback callback);

    void close();
}

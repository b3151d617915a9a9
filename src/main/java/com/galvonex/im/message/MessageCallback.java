package com.galvonex.im.message;

/**
 * Result of an IMClient call (message list, send).
 */
public interface MessageCallback<T> {
    void onResult(T result);
}

/*
 * Global static connection state shared by PushManager2, PushLogger and WebSocketConnector. It
 * holds a status code (0 connected, 1 connecting, 2 disconnected; it starts disconnected), the
 * reconnect attempt count used for back-off, and a flag that blocks connecting while set. The
 * fields are plain statics with no synchronization.
 */
package com.galvonex.imsdk.push;

/**
 * 推送状态
 */

public class PushStatus {

    private static int status = 2; // 0:connected 1:connecting, 2:disconnected
    private static int retryCount = 0;
    private static boolean connectUnable = false;

    public static int getStatus() {
        return status;
    }

    public static void setDisconnected() {
        status = 2;
    }

    public static void setConnected() {
        status = 0;
    }

    public static void setConnecting() {
        status = 1;
    }

    public static boolean isConnectUnable() {
        return connectUnable;
    }

    public static boolean isConnectedOrConnecting() {
        return isConnected() || isConnecting();
    }

    /**
     * retryConnect increments this before each scheduled reconnect; success or logout resets it to
     * zero.
     */
    public static void incrementRetryCount() {
        ++retryCount;
    }

    public static void resetRetryCount() {
        retryCount = 0;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static boolean isConnected() {
        return getStatus() == 0;
    }

    public static boolean isConnecting() {
        return getStatus() == 1;
    }

    public static void setConnectUnable(boolean connectUnable) {
        PushStatus.connectUnable = connectUnable;
    }
}

package com.galvonex.imsdk.push;

/**
 * 连接回调
 */
interface WebSocketCallback {
    /**
     * 成功
     */
    void onSuccess();

    /**
     * 接收消息
     *
     * @param message 消息
     */
    void onMessage(String message);

    /**
     * 关闭
     *
     * @param reason 原因
     */
    void onClose(String reason);

    /**
     * 连接失败
     *
     * @param reason 原因
     */
    void onFailed(String reason);
}

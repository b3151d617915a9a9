package com.galvonex.imsdk.push;

/**
 * 连接器功能接口
 */
interface Connector {
    /**
     * 连接
     *
     * @param callback 回调
     */
    void connect(WebSocketCallback callback);

    /**
     * 关闭
     */
    void close();

    /**
     * 发送消息
     *
     * @param message 消息
     */
    void sendMessage(String message);
}

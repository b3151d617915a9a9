package com.galvonex.imsdk.mars.service;

public interface MarsProfile {
    /**
     * @return 应用名
     */
    String getAppKey();

    /**
     * @return 网络类型
     */
    int getNetType();

    /**
     * @return 客户端类型
     */
    int getClientType();

    /**
     * @return 渠道名
     */
    String getChannel();

    /**
     * @return 用户id
     */
    String getUserId();

    /**
     * @return 设备id
     */
    String getDeviceId();
}

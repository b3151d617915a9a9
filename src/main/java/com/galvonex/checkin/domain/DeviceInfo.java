package com.galvonex.checkin.domain;

import java.io.Serializable;

/**
 * 签到时随请求上报的设备信息（以 JSON 发送）。
 */
public class DeviceInfo implements Serializable {

    private String deviceName;
    private boolean root;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}

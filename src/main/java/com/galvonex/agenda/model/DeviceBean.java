package com.galvonex.agenda.model;

import com.galvonex.request.IProguardKeeper;

/**
 * Device part of the payload. deviceAccount holds the primary calendar's account name.
 */
public class DeviceBean implements IProguardKeeper {
    private String deviceAccount;
    private String deviceId;
    private String deviceType;

    public String getDeviceAccount() {
        return deviceAccount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceAccount(String deviceAccount) {
        this.deviceAccount = deviceAccount;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

}

/*
 * Holds the identifiers and debug flag that LogSdk.init copies into its own fields. Changing a
 * LogConfig after init has no effect on the SDK.
 */
package com.galvonex.logsdk;

public class LogConfig {
    private String clientId;
    private String userId;
    private String deviceId;
    /**
     * eId becomes the wsid column of every log header, and "0" is written in its place when it is
     * null or empty.
     */
    private String eId;
    private boolean isDebug;

    public boolean isDebug() {
        return isDebug;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public String geteId() {
        return eId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }
}

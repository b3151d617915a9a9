/*
 * Holds the mutable connection settings that the client variants read. The host and secure flag
 * become their baseUrl. The token, app id, user agent and WebSocket URL are handed on to the
 * backend each variant uses, and the profile goes to Mars. The int state drives isIdle and
 * isConnected: 0 means idle, 2 means connected, and any other value means neither.
 */
package com.galvonex.imsdk.facade;

import com.galvonex.imsdk.mars.service.MarsProfile;

public class ClientConfig {
    private String userAgent;
    private MarsProfile profile;
    private String appId;
    /**
     * use https or http mode?
     */
    private boolean secure;
    private String host;
    private String openToken;
    /**
     * Starts at 0, so a new config reports idle; setState accepts any int without checking it.
     */
    private int state = 0;
    private String webSocketUrl;
    private int serverType;

    public ClientConfig() {
    }

    public void setProfile(MarsProfile profile) {
        this.profile = profile;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isConnected() {
        return state == 2;
    }

    public String getHost() {
        return host;
    }

    public String getOpenToken() {
        return openToken;
    }

    public MarsProfile getProfile() {
        return profile;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setState(int state) {
        this.state = state;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getWebSocketUrl() {
        return webSocketUrl;
    }

    public void setWebSocketUrl(String webSocketUrl) {
        this.webSocketUrl = webSocketUrl;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }
}

/*
 * Keeps process-wide network settings taken from a NetworkConfig, with locally set values for app
 * id, open token and user agent that win whenever they are non-empty. It also holds the clock
 * offset between device and server, from which getServerTime derives server time for request
 * signing. initialize hands the Context to AppResources, and setConfig also copies the config's
 * debug flag into LogSdk2.
 */
package com.galvonex.networksdk;

import android.content.Context;
import android.text.TextUtils;

import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.util.AppResources;

import java.io.File;
import java.util.Date;

/**
 * Description: 网络配置，如客户端ID，秘钥，token等
 */
public class SdkConfig {
    private static volatile SdkConfig instance = null;
    /**
     * Public and writable, so code outside this class can bypass setConfig; setConfig sets it and
     * userAgentProvider to the same object.
     */
    public NetworkConfig config = null;

    /**
     * Source that UserAgentHolder.refreshUserAgent reads the user agent from again; the config.
     */
    public NetworkConfig userAgentProvider = null;

    private String appId;
    private String userAgent;

    private String openToken;

    private String webSocketUrl;

    /**
     * Example: device at 1,000,000 ms and server at 998,000 ms gives an offset of 2000.
     */
    private long clockOffset = 0;// 手机时间毫秒数 减 服务器时间毫秒数--默认为0；大于0代表
    // 手机时间比服务器时间快；小于0代表手机时间比服务器时间慢。

    private SdkConfig() {

    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context){
        AppResources.setContext(context);
    }

    public void setConfig(NetworkConfig config) {
        this.config = config;
        this.userAgentProvider = config;
        // A null config leaves LogSdk2.DEBUG at whatever it was before.
        if (this.config != null) {
            LogSdk2.DEBUG = config.isDebug();
        }

    }

    /**
     * Setting the local value to null or "" makes this fall back to the config again.
     */
    public String getAppId() {
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }
        return config == null ? null : config.getAppId();
    }

    /**
     * Gets clock offset.
     *
     * @return the clock offset
     */
    public long getClockOffset() {
        return clockOffset;
    }

    public long getServerTime() {
        // Example: device time 1,000,000 ms with offset 2000 yields a server time of 998,000 ms.
        return new Date().getTime() - clockOffset;
    }

    public String getConsumerKey() {
        // Without a config this returns "", while getConsumerSecret returns null.
        return config == null ? "" : config.getConsumerKey();
    }

    public String getConsumerSecret() {
        return config == null ? null : config.getConsumerSecret();
    }

    public void setClockOffset(long clockOffset) {
        this.clockOffset = clockOffset;
    }

    public File getExternalCacheDir() {
        return config == null ? null : config.getExternalCacheDir();
    }

    public String getOpenToken() {
        if (!TextUtils.isEmpty(openToken)) {
            return openToken;
        }
        // With a non-empty local token the config is never asked; otherwise this is "" when no
        // config is set.
        return config == null ? "" : config.getOpenToken();
    }

    public String getUserAgent() {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        return config == null ? null : config.getUserAgent();
    }

    public boolean isDebug() {
        return config == null ? false : config.isDebug();
    }

    public void setAppId(String appId) {
        this.appId = appId;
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
}

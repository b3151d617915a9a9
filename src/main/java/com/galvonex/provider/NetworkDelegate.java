package com.galvonex.provider;

import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.UserAgentProvider;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.NetworkConfig;

import java.io.File;

/**
 * The NetworkConfig the Application hands to SdkConfig: ids and keys from EnvConfig, the open
 * token of the logged-in user and the app's user agent.
 */
public class NetworkDelegate implements NetworkConfig {

    @Override
    public String getAppId() {
        return EnvConfig.getClientId();
    }

    @Override
    public String getConsumerKey() {
        return EnvConfig.getConsumerKey();
    }

    @Override
    public String getConsumerSecret() {
        return EnvConfig.getConsumerSecret();
    }

    @Override
    public String getOpenToken() {
        return AppPrefs.getInstance().getOpenToken();
    }

    @Override
    public String getUserAgent() {
        return UserAgentProvider.getUserAgent();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public File getExternalCacheDir() {
        return CursorUtils.getContext() == null ? null : CursorUtils.getContext().getExternalCacheDir();
    }
}

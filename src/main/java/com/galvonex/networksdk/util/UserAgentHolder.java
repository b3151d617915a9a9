/*
 * Caches the user agent string. A read while the cache is null or empty loads it from SdkConfig,
 * and refreshUserAgent replaces it from the configured provider when one exists.
 */
package com.galvonex.networksdk.util;

import android.text.TextUtils;

import com.galvonex.networksdk.SdkConfig;

public final class UserAgentHolder {

    private static String useAgent;

    public static String getUserAgent2() {
        if (TextUtils.isEmpty(useAgent)) {
            useAgent = SdkConfig.getInstance().getUserAgent();
        }
        return useAgent;
    }



    public static void refreshUserAgent() {
        if (SdkConfig.getInstance().userAgentProvider != null) {
            useAgent = SdkConfig.getInstance().userAgentProvider.getUserAgent();
        }

    }

}

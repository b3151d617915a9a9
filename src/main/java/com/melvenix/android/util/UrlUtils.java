package com.melvenix.android.util;

/**
 * Server URLs under the older name; every URL comes from UrlHelper, i.e. ServerConfig.host.
 */
public class UrlUtils {

    public static String getServerUrl(String path) {
        return UrlHelper.buildUrl(path);
    }

    public static String getDefaultUrl(String path) {
        return UrlHelper.buildUrl(path);
    }
}

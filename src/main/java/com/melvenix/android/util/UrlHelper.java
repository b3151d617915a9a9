package com.melvenix.android.util;

import com.melvenix.android.config.ServerConfig;

/**
 * Builds backend URLs from the one host setting, ServerConfig.host (the open endpoint that
 * switchEnvironment reads from the manifest). A path may start with or without "/"; a URL that
 * already has a scheme is returned unchanged.
 */
public class UrlHelper {

    public static String buildUrl(String path) {
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String host = ServerConfig.host;
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = (ServerConfig.useHttps ? "https://" : "http://") + host;
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return host + "/" + path;
    }

    public static String getUrl(String path) {
        return buildUrl(path);
    }

    public static String getDefaultUrl(String path) {
        return buildUrl(path);
    }

    public static String getOpenAccessUrl(String path) {
        return buildUrl(path);
    }

    public static String getFullUrl(String path) {
        return buildUrl(path);
    }

    public static String buildServiceUrl(String path) {
        return buildUrl(path);
    }

    public static String getNormalUrl(String path) {
        return buildUrl(path);
    }

    public static String getApiUrl(String path) {
        return buildUrl(path);
    }

    public static String buildAppUrl(String path) {
        return buildUrl(path);
    }

    public static String getBaseUrl(String path) {
        return buildUrl(path);
    }

    public static String getDocUrl(String path) {
        return buildUrl(path);
    }

    public static String buildSnsUrl(String path) {
        return buildUrl(path);
    }

    public static String buildApiUrl(String path) {
        return buildUrl(path);
    }

    public static String toAbsoluteUrl(String path) {
        return buildUrl(path);
    }

    public static String normalizeUrl(String path) {
        return buildUrl(path);
    }

    public static String getActionUrl(String path) {
        return buildUrl(path);
    }
}

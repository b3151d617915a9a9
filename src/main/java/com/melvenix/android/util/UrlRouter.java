package com.melvenix.android.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.config.ServerConfig;

/**
 * Decides how the in-app web view opens a URL: web addresses (http/https) are resolved as they
 * are, local pages (file://, content://, about:) are internal, and anything that cannot be parsed
 * fails. Also tells whether a URL points at the app's own backend host.
 */
public class UrlRouter {

    public interface UrlCallback {
        void onResolved(String dstUrl);

        void onInternal(String url);

        void onFailed(String url);
    }

    private final Context context;
    private final UrlCallback callback;

    public UrlRouter(Context context, UrlCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void handleUrl(String url) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            callback.onFailed(url);
            return;
        }
        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            callback.onFailed(url);
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            callback.onResolved(url);
        } else if ("file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)) {
            callback.onInternal(url);
        } else {
            callback.onFailed(url);
        }
    }

    /**
     * True when the URL's host (with its port, if any) is the backend host of the current server
     * setting (ServerConfig.host, ip or staticHost).
     */
    public static boolean containsHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String authority;
        try {
            authority = Uri.parse(url).getAuthority();
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(authority)) {
            return false;
        }
        return authority.equalsIgnoreCase(authorityOf(ServerConfig.host))
                || authority.equalsIgnoreCase(authorityOf(ServerConfig.ip))
                || authority.equalsIgnoreCase(authorityOf(ServerConfig.staticHost));
    }

    private static String authorityOf(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        if (!host.contains("://")) {
            return host;
        }
        String authority = Uri.parse(host).getAuthority();
        return authority == null ? "" : authority;
    }
}

package com.dornemex.eas.eclite.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvenix.android.prefs.TeamSettings;
import com.tencent.smtt.sdk.CookieManager;

import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.store.StoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's session and cache around login and logout: the login state, the reset of a session
 * that can no longer be used, the cache wipe of the settings screen, and the url parameters of
 * links handed to the app.
 */
public class CacheMigrator {

    /**
     * 是否已登录
     */
    public static boolean isLogin() {
        return AppSettings.isLogin();
    }

    /**
     * Ends a session whose data can't be used any more (an expired token, a too old cache): the
     * login flag and the user's prefs go, so the next start asks for a login. The login name in
     * AppPrefs stays, for the login screen.
     */
    public static void migrate() {
        AppSettings.setLogin(false);
        UserPrefs.clear();
    }

    public static void migrate(Context context) {
        migrate();
    }

    /**
     * Before a login to a test server: binds the cache helpers to the application context, for the
     * worker thread that runs load().
     */
    public static void init(Activity activity) {
        CursorUtils.setContext(activity.getApplicationContext());
    }

    /**
     * Opens the user's store, which brings its tables to the current schema (the migrations of
     * StoreManager), so the login that follows finds them ready.
     */
    public static void load() {
        StoreManager.getInstance();
    }

    /**
     * Closes the user's store before a logout clears the prefs its key comes from.
     */
    public static void prepareLogout() {
        StoreManager.reset();
    }

    /**
     * Drops the web cookies of the old session, in the WebView engine in use (the X5 one when the
     * feature is on, otherwise the system one).
     */
    public static void clearCookies(Context context) {
        if (TeamSettings.canUseFeature()) {
            CookieManager.getInstance().removeAllCookie();
        } else {
            android.webkit.CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * Opens the SMS composer to the operator access numbers (comma separated) with the
     * verification code as text, for the upstream-SMS check of a phone number.
     */
    public static void sendSms(Activity activity, String accessNumbers, String code) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + accessNumbers.replace(",", ";")));
        intent.putExtra("sms_body", code);
        activity.startActivity(intent);
    }

    /**
     * 清除缓存数据库: the cached messages and the group fetch time, so groups are fetched anew
     */
    public static void clearDatabaseCache() {
        Cache.clearMessages();
        Cache.clearGroupLastFetchTime();
    }

    /**
     * The query parameters of a url, in their order; an empty map when it has none.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(Uri.decode(key), Uri.decode(value));
        }
        return params;
    }

    public static Map<String, String> parseParams(String url) {
        return getUrlParams(url);
    }

    public static Map<String, String> parseQueryParams(String url) {
        return getUrlParams(url);
    }
}

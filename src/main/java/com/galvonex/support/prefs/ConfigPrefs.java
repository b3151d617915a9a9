package com.galvonex.support.prefs;

/**
 * Description：配置信息的公共持久化工具
 */
public class ConfigPrefs {
    private static SharedPrefsHelper prefs = null;

    public static String getAccessibilityVersion() {
        return getString("accessibility_version");
    }

    public static String getAccessibilityLocation() {
        return getString("accessibility_location");
    }

    public static String getString(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public static void init() {
        if (null == prefs) {
            prefs = new SharedPrefsHelper();
        }
    }

    public static void putString(String key, String value) {
        if (null != prefs) {
            prefs.edit().putString(key, value).commit();
        }
    }

    public static void setAccessibilityVersion(String version) {
        putString("accessibility_version", version);
    }

    public static void setAccessibilityLocation(String location) {
        putString("accessibility_location", location);
    }
}

package com.galvonex.navigatorlib.util;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, which is hidden from apps).
 */
public class SystemPropertyReader {

    /**
     * The property's value, or def when it is unset or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}

package com.galvonex.accessibilitysdk.romutil;

import java.lang.reflect.Method;

/**
 * Reads ROM system properties (such as ro.product.brand) that the guide configs are matched against.
 */
public class PreferenceStore {

    private PreferenceStore() {
    }

    /**
     * Returns the system property, or the default when it is unset or cannot be read.
     */
    public static String get(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            String value = (String) method.invoke(null, key, defaultValue);
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}

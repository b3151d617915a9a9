package com.dornemex.eas.eclite.ui.util;

import android.support.annotation.StringRes;

import com.melvenix.android.util.StringUtils2;

/**
 * The string checks of StringUtils2 under this package's name, plus the resource and url helpers
 * its callers use.
 */
public class StringUtils extends StringUtils2 {

    public static String getResString(@StringRes int res) {
        return CursorUtils.getStringById(res);
    }

    public static boolean isStringEmpty(String str) {
        return isBlank(str);
    }

    public static boolean isHttpUrl(String str) {
        if (isBlank(str)) {
            return false;
        }
        String s = str.trim().toLowerCase();
        return s.startsWith("http://") || s.startsWith("https://");
    }
}

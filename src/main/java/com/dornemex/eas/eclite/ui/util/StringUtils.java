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

    /**
     * The text of a chat draft as it is stored: without the trailing white space (line breaks,
     * spaces) left after the last word.
     */
    public static String formatDraft(String draft) {
        if (draft == null) {
            return null;
        }
        int end = draft.length();
        while (end > 0 && Character.isWhitespace(draft.charAt(end - 1))) {
            end--;
        }
        return draft.substring(0, end);
    }
}

package com.galvonex.utils;

/**
 * Clean-up of names shown in lists: person names are trimmed, public account names lose control
 * characters and characters outside the basic plane (emoji and other surrogate pairs).
 */
public final class NameUtils {

    private NameUtils() {
    }

    public static String formatName(String name) {
        return name == null ? null : name.trim();
    }

    public static String filterSpecialChars(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isISOControl(c) || Character.isSurrogate(c)) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString().trim();
    }
}

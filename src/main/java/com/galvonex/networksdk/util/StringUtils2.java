/*
 * Blank tests: null and whitespace-only strings count as blank, and isBlankOrNull also counts the
 * exact text "null".
 */
package com.galvonex.networksdk.util;

public class StringUtils2 {

    public static boolean isBlank(String str) {
        return (str == null) || (str.trim().length() == 0);
    }

    public static boolean isBlankOrNull(String str) {
        return isBlank(str) || ("null".equals(str));
    }

}

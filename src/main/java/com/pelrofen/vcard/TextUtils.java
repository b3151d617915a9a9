package com.pelrofen.vcard;

/**
 * String checks of the vCard code; isEmpty and equals work like android.text.TextUtils.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().equals(b.toString());
    }

    /**
     * True when the text is written in Latin letters only (ASCII and the Latin supplements), so
     * that name parts are joined with spaces in western order. Empty text counts as western.
     */
    public static boolean isWestChars(String str) {
        if (isEmpty(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= 0x0250) {
                return false;
            }
        }
        return true;
    }
}

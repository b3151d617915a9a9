package com.pelrofen.vcard;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Finds the charset a phone vendor uses under a standard name. A vendor-specific variant is
 * named "<vendor>-<charset>" (for example "docomo-shift_jis"); when the platform has none, the
 * standard charset is used.
 */
public class CharsetUtils {

    public static Charset charsetForVendor(String charsetName) throws UnsupportedCharsetException {
        return Charset.forName(charsetName);
    }

    public static Charset charsetForVendor(String charsetName, String vendor)
            throws UnsupportedCharsetException {
        if (vendor != null && vendor.length() > 0) {
            String vendorName = vendor + "-" + charsetName;
            if (Charset.isSupported(vendorName)) {
                return Charset.forName(vendorName);
            }
        }
        return Charset.forName(charsetName);
    }
}

package com.dornemex.eas.eclite.ui.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string (UTF-8), as 32 lower-case hex digits; "" for null.
 */
public class Md5Util {

    public static String md5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder buf = new StringBuilder(32);
            for (byte b : digest) {
                buf.append(Character.forDigit((b >> 4) & 0xF, 16));
                buf.append(Character.forDigit(b & 0xF, 16));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }
}

/*
 * Encodes a string with the given Charset. Below API 9 it uses the name-based String.getBytes,
 * because getBytes(Charset) does not exist there, and it returns null if that name is unsupported.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.io;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class EncodingUtil {
    public static byte[] getBytes(String data, Charset charset) {
        byte[] cipherData = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
            try {
                cipherData = data.getBytes(charset.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            cipherData = data.getBytes(charset);
        }
        return cipherData;
    }
}

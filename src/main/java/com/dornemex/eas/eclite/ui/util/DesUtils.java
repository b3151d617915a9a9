/*
 * Encrypts bytes with DES in CBC mode with PKCS5 padding, deriving the 8-byte key from the key
 * string's UTF-8 bytes.
 */
package com.dornemex.eas.eclite.ui.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密
 */
public class DesUtils {

    public static byte[] encryptDes(byte[] srcContent, String key) throws Exception {
        // Keys longer than 8 bytes keep their first 8; shorter ones are filled with zeros, which
        // new byte[8] already holds.
        byte[] realKey = new byte[8];
        byte[] keyBytes = key.getBytes("UTF-8");
        for (int i = 0; i < keyBytes.length && i < 8; i++) {
            realKey[i] = keyBytes[i];
        }
        if (keyBytes.length < 8) {
            for (int i = keyBytes.length; i < 8; i++) {
                realKey[i] = 0;
            }
        }
        SecretKeySpec desKey = new SecretKeySpec(realKey, "DES");
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The key bytes also serve as the IV. PKCS5 padding always adds 1 to 8 bytes, so 5 input
        // bytes give 8 and 8 give 16.
        c.init(Cipher.ENCRYPT_MODE, desKey, new IvParameterSpec(realKey));
        return c.doFinal(srcContent);
    }
}

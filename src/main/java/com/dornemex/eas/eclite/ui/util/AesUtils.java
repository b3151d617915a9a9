/*
 * Encrypts text with AES and returns it as Base64: encryptAes turns the string into UTF-8 bytes,
 * encryptWithKey zero-pads them and runs the cipher, and the cipher bytes are then Base64-encoded.
 * Both methods log the failure and return null on any exception.
 */
package com.dornemex.eas.eclite.ui.util;

import android.support.annotation.Nullable;

import com.galvonex.utils.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesUtils {
   
    /**
     * AES加密
     */
    public static @Nullable
    String encryptAes(String data, String key) {
        try {
            // A null data string throws inside the try, so the caller gets null rather than an
            // exception.
            byte[] encrypted = encryptWithKey(data.getBytes("UTF-8"), key);
            return new String(Base64.encodeBase64(encrypted), "UTF-8");
        } catch (Exception e) {
            Logger.forTag("AESUtils");
            Logger.error("数据加密失败");
        }
        return null;
    }

    private static @Nullable
    byte[] encryptWithKey(byte[] rawContent, String key) {
        try {
            byte[] content = rawContent;
            // zero-pad the data to whole AES blocks, the cipher itself uses no padding
            int n = 16 - (content.length % 16);
            if (n != 0)
                content = java.util.Arrays.copyOf(content, content.length + n);
            byte[] k = key.getBytes("UTF-8");
            // The key's UTF-8 bytes are cut or zero-filled to exactly 16 bytes, giving a 128-bit
            // AES key; a 20-byte key keeps only its first 16 bytes.
            byte[] enCodeFormat = java.util.Arrays.copyOf(k, 16);
            SecretKeySpec keySpec = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal(content);
        } catch (Exception e) {
            Logger.forTag("AESUtils");
            Logger.error("数据加密失败", e.getMessage());
        }
        return null;
    }
}

package com.dornemex.store;

import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.store.prefs.ChatManager;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LoginEncoder {

    public static void resetOpenFlag() {
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.setSsoMode(false);
    }

    /**
     * DES of a login secret under the account, as encryptDes.
     */
    public static String encode(String account, String secret) {
        return encryptDes(account, secret);
    }

    public static String encodePassword(String account, String password) {
        return encryptDes(account, password);
    }

    public static String encodeCheckCode(String account, String checkCode) {
        return encryptDes(account, checkCode);
    }

    // The key is the first 8 bytes of str (zero-padded) and is also used as the IV.
    public static String encryptDes(String str, String str2) {
        String encrypt = "";
        byte[] key = new byte[8];
        try {
            byte[] keyBytes = str.getBytes("UTF-8");
            if (keyBytes.length < 8) {
                System.arraycopy(keyBytes, 0, key, 0, keyBytes.length);
                for (int index = keyBytes.length; index < 8; index++) {
                    key[index] = 0;
                }
            } else {
                System.arraycopy(keyBytes, 0, key, 0, 8);
            }
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(1, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
            encrypt = Base64Utils.encode(cipher.doFinal(str2.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }
}

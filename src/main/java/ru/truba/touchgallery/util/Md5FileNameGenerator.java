/*
 * Derives a file name from a string by hashing its bytes with MD5 and writing the hash in base 36.
 */
package ru.truba.touchgallery.util;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {

	private static final String TAG = "Md5FileNameGenerator";

    private byte[] md5(byte[] data) {
        MessageDigest algorithm;
        try {
            algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(data);
            byte[] digest = algorithm.digest(); // should be 16 bytes long

            return digest;
        } catch (NoSuchAlgorithmException e) {
            // No digest is returned when the algorithm is unavailable.
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public String generateName(String source) {
        // getBytes uses the platform default charset, so the same text can hash differently on
        // platforms whose charsets differ.
        byte[] digest = md5(source.getBytes());

        // The 16-byte digest is read as a signed number. abs removes the sign, and base 36 uses
        // 0-9 and a-z, giving at most 25 characters.
        BigInteger bi = new BigInteger(digest);
        return bi.abs().toString(36);
    }

}

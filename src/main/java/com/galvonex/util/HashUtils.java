/*
 * Hex and MD5 helpers: getFileMd5 hashes a whole file into lowercase hex that can lack leading
 * zeros, and isSameHexValue compares hex strings by numeric value so such a digest still matches a
 * zero-padded one.
 */
package com.galvonex.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class HashUtils {
    // 本地MD5值可能会出现前缀0的缺失
    // 以十六进制的方式来判断是否相等
    public static boolean isSameHexValue(String val, String valThis) {
        // Null or empty input never counts as equal, even to another empty value.
        if (TextUtils.isEmpty(val) || TextUtils.isEmpty(valThis)) {
            return false;
        }
        // Parsing as base-16 numbers makes "0a1" and "A1" equal; a non-hex character throws
        // NumberFormatException.
        BigInteger left = new BigInteger(val, 16);
        BigInteger right = new BigInteger(valThis, 16);
        return left.compareTo(right) == 0;
    }

    // 获取文件MD5
    public static String getFileMd5(File file) {
        String result = null;

        FileInputStream fis = null;
        do {
            MappedByteBuffer byteBuffer;

            try {
                fis = new FileInputStream(file);
                FileChannel fc = fis.getChannel();
                // Maps the whole file read-only into memory rather than reading it in chunks.
                byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length());

                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(byteBuffer);
                // Signum 1 keeps the value positive; toString(16) drops leading zeros, so a digest
                // starting 0x0F prints starting with f; result stays null if any step threw.
                BigInteger bi = new BigInteger(1, md5.digest());
                result = bi.toString(16);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
        } while (false);

        return result;
    }
}

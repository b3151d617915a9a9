/*
 * Computes the MD5 of a whole file by memory-mapping it read-only and returns the digest as a
 * non-negative BigInteger, or null when any step fails.
 */
package com.download.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileHasher {
    public static BigInteger computeFileMd5(File file) {
        FileInputStream inputStream = null;
        FileChannel channel = null;
        try {
            inputStream = new FileInputStream(file);
            channel = inputStream.getChannel();
            // Maps from offset 0 for the full file length, so one update call covers every byte.
            MappedByteBuffer buff = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(buff);
            // Signum 1 reads the 16 digest bytes as an unsigned magnitude, so a first byte above
            // 0x7F still yields a positive number.
            BigInteger bigInt = new BigInteger(1, md5.digest());
            return bigInt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the stream also closes the channel obtained from it; the null check covers a
            // constructor that threw before assignment.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

package com.melvenix.android.unlockgesture;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the gesture password on the device: the pattern is written as its cell numbers
 * (row * 3 + column, e.g. "0125") and only their SHA-1 hash is stored, in the files directory's
 * gesture.key, which the unlock screen looks for.
 */
public class GesturePasswordManager {

    private static final String KEY_FILE = "gesture.key";

    private static GesturePasswordManager instance;

    private final File keyFile;

    private GesturePasswordManager(Context context) {
        keyFile = new File(context.getApplicationContext().getFilesDir(), KEY_FILE);
    }

    public static synchronized GesturePasswordManager getInstance(Context context) {
        if (instance == null) {
            instance = new GesturePasswordManager(context);
        }
        return instance;
    }

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }

    public static List<LockPatternView.Cell> parsePattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
        if (string == null) {
            return result;
        }
        for (int i = 0; i < string.length(); i++) {
            int index = string.charAt(i) - '0';
            if (index >= 0 && index < 9) {
                result.add(LockPatternView.Cell.of(index / 3, index % 3));
            }
        }
        return result;
    }

    private static String hash(List<LockPatternView.Cell> pattern) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(patternToString(pattern).getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return patternToString(pattern);
        }
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        try (FileOutputStream out = new FileOutputStream(keyFile)) {
            out.write(hash(pattern).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean verifyPattern(List<LockPatternView.Cell> pattern) {
        if (!keyFile.exists() || pattern == null || pattern.isEmpty()) {
            return false;
        }
        try (RandomAccessFile in = new RandomAccessFile(keyFile, "r")) {
            byte[] saved = new byte[(int) in.length()];
            in.readFully(saved);
            return new String(saved).equals(hash(pattern));
        } catch (IOException e) {
            return false;
        }
    }
}

package com.melvenix.android.unlockgesture;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the gesture password on the device: the pattern is written as its cell numbers
 * (row * 3 + column, e.g. "0125") and only their SHA-1 hash is stored.
 */
public class GesturePasswordManager {

    private static final String PREFS_NAME = "gesture_password";
    private static final String KEY_PATTERN = "pattern_hash";

    private static GesturePasswordManager instance;

    private final SharedPreferences prefs;

    private GesturePasswordManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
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
        prefs.edit().putString(KEY_PATTERN, hash(pattern)).commit();
    }

    public boolean verifyPattern(List<LockPatternView.Cell> pattern) {
        String saved = prefs.getString(KEY_PATTERN, null);
        return saved != null && pattern != null && !pattern.isEmpty() && saved.equals(hash(pattern));
    }
}

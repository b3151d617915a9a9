package com.melvenix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvonex.utils.Logger;

import java.lang.reflect.Type;
import java.util.Set;

/**
 * Thin wrapper over one SharedPreferences file, "melvenix_common" unless another name is given.
 * Every write uses commit(), so the call blocks until the data is written.
 */
public class PrefsStore {
    private static String DEFAULT_PREFS_NAME = "melvenix_common";
    /**
     * Field initializers run before the constructor body, so this context is already set when the
     * private constructor opens the file.
     */
    private Context mContext = SystemUtils.getContext();
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefsStore() {
        this(DEFAULT_PREFS_NAME);
    }

    public PrefsStore(String name) {
        this(name, Context.MODE_PRIVATE);
    }

    private PrefsStore(String name, int mode) {
        prefs = mContext.getSharedPreferences(name, mode);
    }

    public void putIntValue(String key, int value) {
        editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public boolean putString(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        // Only this writer returns commit()'s result; the others drop it.
        return editor.commit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public SharedPreferences.Editor getEditor() {
        // Returns a new editor on each call; nothing is saved until the caller commits or applies
        // it.
        return prefs.edit();
    }

    public int getIntValue(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        int api_version = android.os.Build.VERSION.SDK_INT;
        // Must branch on the same SDK level as putStringSet, which below 11 stores the set as a
        // JSON string. A value that fails to parse yields defaultValue.
        if (api_version >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            return prefs.getStringSet(key, defaultValue);
        } else {
            Set<String> result = defaultValue;
            String hs = prefs.getString(key, null);
            if (hs != null) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Set<String>>() {
                    }.getType();
                    result = gson.fromJson(hs, type);
                } catch (Exception e) {
                    Logger.forTag("SharedPrefsHelper");
                    Logger.error(e.getMessage());
                }
            }
            return result;
        }

    }

    public String getStringValue(final String key, String defaultValue) {
        // Returns "" rather than defaultValue when prefs is null.
        return prefs != null ? prefs.getString(key, defaultValue) : "";
    }

    public void putLongValue(String key, long value) {
        editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putBooleanValue(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as 0, 0 or false here; use contains() to tell them apart from stored
     * values.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public long getLongValue(String key, long notExistVal) {
        return prefs.getLong(key, notExistVal);
    }

    public void putStringSet(String key, Set<String> values) {
        editor = prefs.edit();
        int api_version = android.os.Build.VERSION.SDK_INT;
        if (api_version >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            editor.putStringSet(key, values);
            editor.commit();
        } else {
            try {
                Gson gson = new Gson();
                String hs = gson.toJson(values);
                editor.putString(key, hs);
                editor.commit();
            } catch (Exception e) {
                Logger.forTag("SharedPrefsHelper");
                Logger.error(e.getMessage());
            }
        }
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}

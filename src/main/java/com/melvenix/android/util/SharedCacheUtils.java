package com.melvenix.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a Serializable object in a file of the app's private files folder under a key, so that
 * it outlives the process (such as the user's footer menu order).
 */
public class SharedCacheUtils {

    private static File fileOf(Context context, String key) {
        return new File(context.getFilesDir(), "shared_cache_" + key);
    }

    /**
     * Writes object under key; false when it cannot be written (or is not Serializable).
     */
    public static boolean saveObject(Context context, String key, Object object) {
        if (context == null || key == null || !(object instanceof Serializable)) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileOf(context, key)));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The object saved under key, or null when there is none or it cannot be read.
     */
    public static Object getObject(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        File file = fileOf(context, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

/*
 * Wipes an app's stored data: the internal cache, the external cache when storage is mounted, the
 * databases and shared_prefs folders under /data/data/<package>, the files directory, and any
 * extra paths passed to clearAll. Each public method resolves one location and hands it to a
 * shared walker. shared_prefs instead goes through clearDirectory, which empties each preferences
 * file through the SharedPreferences API before deleting its XML. Null or missing locations are
 * skipped quietly, and failed deletes are not reported.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存帮助类
 */
public class CacheCleaner {
    /**
     * 清空所有的缓存文件
     */
    public static void clearAll(Context context,
                                String... paths) {
        clearCache(context);// 程序的缓存文件路径
        clearExternalCache(context);// 程序的外部缓存文件路径
        clearDatabases(context);
        clearSharedPrefs(context);
        clearFiles(context);
        // Extra paths are cleared last, after all app-owned locations; an empty varargs array adds
        // nothing.
        for (String addPath : paths) {
            clearPath(addPath);
        }
    }

    public static void clearCache(Context context) {
        deleteRecursively(context.getCacheDir());
    }

    public static void clearDatabases(Context context) {
        String path = "/data/data/" + context.getPackageName() + "/databases";
        File dir = new File(path);
        deleteRecursively(dir);
    }

    public static void clearSharedPrefs(Context context) {
        String path = "/data/data/" + context.getPackageName() + "/shared_prefs";
        File dir = new File(path);
        clearDirectory(context, dir, true);
    }

    public static void clearFiles(Context context) {
        deleteRecursively(context.getFilesDir());
    }

    public static void clearExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    public static void clearPath(String path) {
        File dir = new File(path);
        deleteRecursively(dir);
    }

    /**
     * Deletes every file under f, descending into subfolders, but leaves the folders themselves, f
     * included, in place; when f is a plain file it is deleted directly.
     */
    private static void deleteRecursively(File f) {
        if (f == null) return;
        if (!f.exists()) return;
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else {
                    deleteRecursively(child);
                }
            }
        } else {
            f.delete();
        }
    }

    /**
     * 清除directory下面的普通文件或者XML文件（sharedPrefs清除）
     */
    private static void clearDirectory(Context context, File f, boolean clearPrefs) {
        if (f == null) return;
        if (!f.exists()) return;
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                if (child.isFile()) {
                    // Committing a cleared editor also empties the in-memory preferences for that
                    // name, so reads through this Context stop seeing the old values. The name
                    // passed is the file name minus a trailing .xml, and any exception is
                    // swallowed so the file delete below still runs.
                    if (clearPrefs) {
                        try {
                            String name = child.getName();
                            if (name.endsWith(".xml")) {
                                name = name.substring(0, name.length() - (".xml".length()));
                            }
                            context.getSharedPreferences(name, Context.MODE_PRIVATE).
                                    edit().clear().commit();
                        } catch (Exception e) {

                        }
                    }
                    child.delete();
                } else {
                    deleteRecursively(child);
                }
            }
        } else {
            f.delete();
        }
    }
}

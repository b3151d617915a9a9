/*
 * Chooses a directory for app cache files, preferring a folder under the app's Android/data area
 * on external storage and falling back to internal storage. resolveCacheDirectory checks mount
 * state and write permission and asks createExternalCacheDir to build the folder; if that yields
 * null it uses getFilesDir and then a fixed path. getCacheDirectory is the same call with external
 * storage preferred.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class StorageUtil {
    /**
     * Checks the calling or own process for WRITE_EXTERNAL_STORAGE; without it the external folder
     * is never tried.
     */
    private static boolean hasWriteStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取缓存目录
     *
     * @param context 环境变量
     * @param cacheDir 缓存文件夹名
     * @return the {@link File}
     */
    public static File getCacheDirectory(Context context, String cacheDir) {
        return resolveCacheDirectory(context, cacheDir, true);
    }

    private static File createExternalCacheDir(Context context, @NonNull String cacheDir) {
        // Builds <external root>/Android/data/<package>/<cacheDir>. A .nomedia file, which keeps
        // the media scanner out, is written only when the folder is newly made; failing to write
        // it is only logged, while a failed mkdirs returns null.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android");
        dir = new File(dir, "data");
        dir = new File(dir, context.getPackageName());
        dir = new File(dir, cacheDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.w("StorageUtil", "Unable to create external cache directory");
                return null;
            }
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i("StorageUtil", "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return dir;
    }

    public static File resolveCacheDirectory(Context context, String cacheDir, boolean preferExternal) {
        // On NullPointerException or IncompatibleClassChangeError the state stays empty, which is
        // not "mounted", so external storage is skipped.
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException | IncompatibleClassChangeError e) {
        }

        File appCacheDir = null;
        if (preferExternal && "mounted".equals(state) && hasWriteStoragePermission(context)) {
            appCacheDir = createExternalCacheDir(context, cacheDir);
        }
        if (appCacheDir == null) {
            // This fallback returns getFilesDir itself, without the cacheDir subfolder.
            appCacheDir = context.getFilesDir();
        }
        if (appCacheDir == null) {
            // Last resort: a path built by hand from the package name and cacheDir; the directory
            // is not created here.
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/" + cacheDir + "/";
            Log.w("StorageUtil", "Can't define system cache directory! " + cacheDirPath + " will be used.");
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }
}

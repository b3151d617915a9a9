package com.welrirex.imagechoose.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's cache folder: on external storage when it is mounted, else internal.
 */
public class StorageUtils {

    public static File getCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        return dir != null ? dir : context.getCacheDir();
    }

    public static String getCacheDirPath(Context context) {
        return getCacheDir(context).getAbsolutePath();
    }
}

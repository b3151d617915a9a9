package ru.truba.touchgallery.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's cache folders: the external cache when storage is mounted, else the internal one.
 */
public class FileUtils2 {

    public static File getCacheRoot(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /** The folder of saved and cached pictures, made when missing; null when it cannot be made. */
    public static File getImageCacheDir(Context context) {
        File dir = new File(getCacheRoot(context), "Images");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}

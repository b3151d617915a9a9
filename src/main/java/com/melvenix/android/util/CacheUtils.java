package com.melvenix.android.util;

import com.melvenix.android.image.ImageLoader;

import java.io.File;

/**
 * Drops what AdCache keeps for one ad location in its "ads" folder, so a new login fetches it
 * again.
 */
public class CacheUtils {

    private static File adCacheDir() {
        return ImageLoader.getGlideCache(SystemUtils.getContext(), "ads");
    }

    /**
     * Deletes the ad pictures downloaded for the location (AdCache names them by the hashed URL
     * followed by the location).
     */
    public static void removeCache(String location) {
        File[] files = adCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(location)) {
                f.delete();
            }
        }
    }

    /**
     * Deletes the saved ad list of the location ("<location>_ads.tmp").
     */
    public static void removeFileCache(String location) {
        new File(adCacheDir(), location + "_ads.tmp").delete();
    }
}

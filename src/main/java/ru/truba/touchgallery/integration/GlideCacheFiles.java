/*
 * Looks up image files in the shared Glide disk cache. A URL string is turned into a
 * StringSignature key and resolved against the cache from GlideConfiguration, and isCached reports
 * whether a file came back and exists on disk.
 */
package ru.truba.touchgallery.integration;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

public class GlideCacheFiles {
    public static File getCacheFile(Context context, Key imgKey) {
        // A null context returns null before the disk cache is ever created.
        if (null == context) {
            return null;
        }
        final DiskCache diskCache = GlideConfiguration.getDiskCache(context);
        return diskCache.get(imgKey);
    }

    public static File getCacheFileForUrl(Context context, String imgUrl) {

        if (TextUtils.isEmpty(imgUrl) || null == context) {
            return null;
        }
        final StringSignature imgKey = new StringSignature(imgUrl);
        return getCacheFile(context, imgKey);
    }

    public static boolean isCached(Context context, String imgUrl) {
        final File cacheFile = getCacheFileForUrl(context, imgUrl);
        return (null != cacheFile && cacheFile.exists());
    }
}

/*
 * Configures Glide's memory and disk caches and forwards progress listener registration to
 * ProgressDispatcher. The disk cache is a lazily built, process-wide instance held in a static
 * field. The factory given to Glide returns that same instance, so GlideCacheFiles reads the files
 * Glide writes. Storage location and size are fixed by the first getDiskCache call.
 */
package ru.truba.touchgallery.integration;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

import ru.truba.touchgallery.util.FileUtils2;
import ru.truba.touchgallery.util.ProgressCallback;

public class GlideConfiguration implements GlideModule {

    private static DiskCache diskCache = null;

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void registerProgressListener(String identify, ProgressCallback progressCallback) {
        ProgressDispatcher.addListener(identify, progressCallback);
    }

    /**
     * Synchronized so concurrent first calls build a single cache; later calls return the stored
     * one whatever context they pass.
     */
    public static synchronized DiskCache getDiskCache(final Context context) {
        if (diskCache == null) {
            diskCache = createDiskCache(context);
        }
        return diskCache;
    }

    private static synchronized final DiskCache createDiskCache(final Context context) {

        DiskCache diskCache = null;
        if (isExternalStorageMounted()) {
            final String diskCacheDir = FileUtils2.getCacheRoot(context) + File.separator + "Images";
            // 500 * 1024 * 1024 = 524,288,000 bytes when external storage is mounted; otherwise
            // the internal cache gets 200 MB.
            final int diskCacheSize = 500 * 1024 * 1024;
            diskCache = new DiskLruCacheFactory(diskCacheDir, diskCacheSize).build();

        } else {
            diskCache = new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context,
                    200 * 1024 * 1024).build();
        }
        return diskCache;
    }

    public static void unregisterProgressListener(String identify) {
        ProgressDispatcher.removeListener(identify);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        // One eighth of the heap limit, capped at 25 MB. For example, a 256 MB limit gives 32 MB,
        // which is clamped to 26,214,400 bytes, while 128 MB gives 16 MB, which is kept. The <= 0
        // test also catches a long-to-int cast that wrapped.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        if (memoryCacheSize <= 0 || memoryCacheSize >= 25 * 1024 * 1024) {
            memoryCacheSize = 25 * 1024 * 1024;
        }

        final MemorySizeCalculator memoryBuilder = new MemorySizeCalculator(
                context);
        // the calculated sizes are not used
        memoryBuilder.getMemoryCacheSize();
        memoryBuilder.getBitmapPoolSize();
        LruResourceCache memoryCache = new LruResourceCache(memoryCacheSize);
        builder.setMemoryCache(memoryCache);

        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                return getDiskCache(context);
            }
        });

        // Makes Glide keep its request in a view tag under this id, leaving the view's plain tag
        // free for other code.
        ViewTarget.setTagId(com.hqy.yzj.R.id.glide_tag_id);
    }

}

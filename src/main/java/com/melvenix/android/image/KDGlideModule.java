/*
 * Configures Glide globally with three settings: a custom view tag id, a memory cache sized from
 * the heap, and a disk cache. The disk cache goes on external storage when it is mounted, or in
 * the app's internal cache otherwise. registerComponents adds nothing.
 */
package com.melvenix.android.image;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.hqy.yzj.R;
import com.melvenix.android.util.DensityUtils;

import java.io.File;

public class KDGlideModule implements GlideModule {
    private final String imageDirName = "Images";
    private String diskCacheDir = Environment.getExternalStorageDirectory().getPath() + File.separator + imageDirName;

    public KDGlideModule() {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide keeps its request in a view tag, and a dedicated id leaves the plain view tag free
        // for app code.
        ViewTarget.setTagId(R.id.image_view_tag);

        // 设置内存缓存
        int memorySizeInByte = (int) (Runtime.getRuntime().maxMemory() / 8);
        // Caps the cache at 25 MiB and also falls back to that when the int cast gives a
        // non-positive value. For example, a 128 MiB heap gives 16 MiB, while a 256 MiB heap gives
        // 32 MiB, which is capped to 25.
        if (memorySizeInByte <= 0 || memorySizeInByte >= 25 * 1024 * 1024) {
            memorySizeInByte = 25 * 1024 * 1024;
        }
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        calculator.getMemoryCacheSize();
        calculator.getBitmapPoolSize();
        builder.setMemoryCache(new LruResourceCache(memorySizeInByte));

        if (DensityUtils.isExternalStorageMounted()) {
            // set sdcard disk cache with 500M.
            builder.setDiskCache(new DiskLruCacheFactory(diskCacheDir, 500 * 1024 * 1024));
        } else {
            // set phone inner disk cache with 200M.
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 200 * 1024 * 1024));
        }
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
    }

}

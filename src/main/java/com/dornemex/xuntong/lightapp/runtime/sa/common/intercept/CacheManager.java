/*
 * Process-wide gateway to the image disk cache: a lazily created singleton whose put and get
 * forward to one DiskCache while holding the instance lock, so calls to put and get never run at
 * the same time.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import java.io.InputStream;

/**
 * 本地缓存实现
 */
public class CacheManager {
    private final String TAG = getClass().getSimpleName();
    private DiskCache diskCache;

    private CacheManager() {
        diskCache = new DiskCache();
    }

    public static CacheManager getInstance() {
        return CacheHolder.instance;
    }

    private static class CacheHolder {
        private static final CacheManager instance = new CacheManager();
    }

    synchronized public boolean put(String url, InputStream content) {
        return diskCache.put(url, content);
    }

    synchronized public CacheEntry get(String url) {
        return diskCache.get(url);
    }

}

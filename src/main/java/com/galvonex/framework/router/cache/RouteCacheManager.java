/*
 * Singleton front end for caching route data. It picks the memory or disk store from the request's
 * storage type. Memory writes happen at once on the caller's thread, while disk writes are queued
 * on a dedicated HandlerThread. After each disk write it broadcasts the action
 * "broadcast_action_cache_finish" with a boolean isSuccess extra. Removal runs directly on the
 * calling thread for both stores.
 */
package com.galvonex.framework.router.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

public class RouteCacheManager {
    private HandlerThread mHandlerThread;
    private Handler handler;
    private Context mContext;

    private RouteCacheManager(Context context) {
        mContext = context;

        // The thread starts in the constructor and is never quit, so it lasts as long as the
        // singleton does.
        mHandlerThread = new HandlerThread("RouteCacheManager");
        mHandlerThread.start();

        handler = new Handler(mHandlerThread.getLooper());
    }

    private CacheStore selectStore(CacheRequest.StorageType storageType){
        // Any value other than MEMORY, including null, selects the disk store.
        return storageType == CacheRequest.StorageType.MEMORY ? MemoryCache.getInstance() : DiskCache.getInstance(mContext);
    }

    private static RouteCacheManager instance;
    private static Object lock = new Object();
    public static RouteCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock){
                instance = new RouteCacheManager(context);
            }
        }
        return instance;
    }

    public void put(@NonNull final CacheRequest request) {
        CacheStore.CacheEntry entry = new CacheStore.CacheEntry();
        entry.data = request.getData();
        // With an expiry of 0 or less, the entry keeps an expiryTime of 0.
        if (request.getExpiry() > 0) {
            entry.setExpiry(request.getExpiry());
        }
        final String key = request.key();
        final CacheStore store = selectStore(request.getStorageType());
        final CacheStore.CacheEntry entryFinal = entry;
        // Memory puts send no broadcast. Only disk writes report completion.
        if (store instanceof MemoryCache){
            store.put(key, entryFinal);
        }else {
            // disk writes run on the cache thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long startTime = SystemClock.uptimeMillis();
                    boolean isSuccess = store.put(key, entryFinal);
                    long cost = SystemClock.uptimeMillis() - startTime;
                    // Logs the elapsed milliseconds and the data size in whole kilobytes, using 0
                    // when there is no data.
                    Log.d("RouteCacheManager", String.format("disCache 缓存数据耗时：%s ms，数据大小 %s kb", cost + "", (request.getData() == null ? 0 : request.getData().length / 1024) + ""));
                    sendFinishBroadcast(isSuccess);
                }
            });
        }

    }


    private void sendFinishBroadcast(boolean isSuccess) {
        Intent intent = new Intent();
        intent.setAction("broadcast_action_cache_finish");
        intent.putExtra("isSuccess", isSuccess);
        // Sent through the application context, so it does not depend on which context the manager
        // was created with.
        mContext.getApplicationContext().sendBroadcast(intent);
    }

    public void remove2(@NonNull CacheRequest request){
        CacheStore store = selectStore(request.getStorageType());
        // This runs synchronously even for disk, so it can happen before a disk put for the same
        // key that is still queued.
        store.remove(request.key());
    }
}

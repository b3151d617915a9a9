/*
 * Singleton in-heap LRU store. Its budget is a tenth of the maximum heap, and it is counted in
 * bytes of entry data plus a small fixed overhead.
 */
package com.galvonex.framework.router.cache;

import android.util.LruCache;

class MemoryCache implements CacheStore {
    private LruCache<String, CacheEntry> cache;

    private MemoryCache() {
        // a tenth of the heap limit
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 10);

        cache = new LruCache<String, CacheEntry>(maxMemory) {

            @Override
            protected int sizeOf(String key, CacheEntry value) {
                return entrySize(key, value);
            }
        };
    }

    protected int entrySize(String key, CacheEntry entry) {
        return computeSize(entry);
    }

    private int computeSize(CacheEntry entry){
       // The cost is the data length plus 9. For example, a 1000-byte entry counts as 1009, and
       // entries are evicted least-recently-used first once the total goes over the budget.
       return entry.data.length + 8 + 1;
    }



    private static MemoryCache instance;
    private static Object lock =new Object();

    public static MemoryCache getInstance() {
        if (instance == null) {
            synchronized (lock){
                instance = new MemoryCache();
            }
        }
        return instance;

    }

    @Override
    public boolean put(String key, CacheEntry entry) {
        boolean bResult = false;
        // LruCache.put returns the value it replaced, so this result is true only when the key
        // already held an entry.
        CacheEntry cacheEntry = cache.put(key, entry);
        if (cacheEntry != null) {
            bResult = true;
        }
        return bResult;
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }
}

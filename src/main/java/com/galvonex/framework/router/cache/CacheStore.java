/*
 * Common contract for the memory and disk stores that RouteCacheManager picks between.
 */
package com.galvonex.framework.router.cache;

import android.support.annotation.NonNull;

interface CacheStore {

    boolean put(@NonNull String key, @NonNull CacheEntry entry);

    void remove(@NonNull String key);

    class CacheEntry {
        public byte[] data;
        private long expiryTime = 0L;

        public void setExpiry(long expiryDuration) {
            // Holds an absolute time, not a duration. For example, a 60000 ms duration set at time
            // T stores T + 60000. It stays 0 when never set.
            expiryTime = System.currentTimeMillis() + expiryDuration;
        }
    }
}

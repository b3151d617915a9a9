/*
 * Describes one piece of data to cache: its key, its bytes, where to store it, and an expiry
 * duration that stays 0 unless it is set. No setters are shown.
 */
package com.galvonex.framework.router.cache;

public class CacheRequest {
    private StorageType storageType;
    /**
     * RouteCacheManager only applies an expiry when this is greater than 0.
     */
    private long expiry = 0;
    private String key;
    private byte[] data;
    public enum StorageType {
        MEMORY, DISK
    }

    public byte[] getData() {
        return data;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public long getExpiry() {
        return expiry;
    }

    public String key() {
        return key;
    }
}

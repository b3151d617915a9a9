package com.memory.cache;

/**
 * Watches objects that should be freed soon (activities and fragments after they end) to find
 * leaks. DEFAULT watches nothing: leak watching is a debug tool and is off in this build.
 */
public interface CacheManager {

    CacheManager DEFAULT = new CacheManager() {
        @Override
        public void watch(Object watchedReference) {
        }
    };

    void watch(Object watchedReference);
}

/*
 * Holds one process-wide SearchResultCache of per-type result pages plus the currently selected
 * search type, reached through getInstance. SearchBaseFragment.resetSearch calls release at the
 * start of each search round, which empties the pages and clears the type.
 */
package com.galvonex.search.all.cache;

import com.galvonex.search.cache.SearchResultCache;

public class SearchAllCache {

    private static SearchAllCache instance;
    /**
     * Static, and assigned in the private constructor, which getInstance runs only once.
     */
    private static SearchResultCache resultCache;
    private static Object lock = new Object();

    /**
     * -1 means no type is selected; release puts it back to -1.
     */
    private int currentType = -1;

    private SearchAllCache() {
        resultCache = new SearchResultCache();
    }

    public static SearchAllCache getInstance() {
        // Double-checked creation: the unlocked check skips the lock once the instance exists, and
        // the second check under the lock stops two racing callers from both constructing one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SearchAllCache();
                }
            }
        }
        return instance;
    }

    public SearchResultCache getResultCache() {
        return resultCache;
    }

    public int getCurrentType() {
        return currentType;
    }

    public boolean hasMoreData(int searchType) {
        return resultCache.hasMore(searchType);
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    /**
     * 清掉缓存并重置当前类型
     */
    public void release() {
        if (resultCache != null) {
            resultCache.clearAllData();
        }
        currentType = -1;
    }

}

/*
 * Caches result pages keyed by search type in a SparseArray. addPage creates a page or extends it,
 * getPageList and hasMore read it back, and clearAllData and removePage drop pages. addPage and
 * getPageList run under one shared lock.
 */
package com.galvonex.search.cache;

import android.util.SparseArray;

import com.melvenix.android.domain.SearchResult;

import java.util.List;

public class SearchResultCache {

    /**
     * Static, so every cache instance shares this one lock.
     */
    private static Object lock = new Object();

    //key - SearchType
    private SparseArray<ResultPage> pageMap;

    public SearchResultCache() {
        pageMap = new SparseArray<>();
    }

    public void addPage(int searchType, List<SearchResult> list, boolean hasMore) {
        synchronized (lock) {
            // An existing page only grows; its hasMore keeps the value from the first add for that
            // type.
            if (pageMap != null && pageMap.get(searchType) != null) {
                ResultPage item = pageMap.get(searchType);
                item.getList().addAll(list);
            } else {
                ResultPage item = new ResultPage();
                item.getList().addAll(list);
                item.setHasMore(hasMore);
                pageMap.append(searchType, item);
            }
        }
    }

    public void clearAllData() {
        if (pageMap != null) {
            pageMap.clear();
        }
    }

    public boolean hasMore(int searchType) {
        ResultPage page = pageMap.get(searchType);
        // A type with no page counts as having no more data.
        return page == null ? false : page.isHasMore();
    }

    /**
     * Returns the page's live list, or null when the type has no page.
     */
    public List<SearchResult> getPageList(int searchType) {
        synchronized (lock) {
            List<SearchResult> list = null;
            if (pageMap != null && pageMap.get(searchType) != null) {
                ResultPage item = pageMap.get(searchType);
                list = item.getList();
            }
            return list;
        }
    }

    public void removePage(int searchType) {
        if (pageMap != null) {
            pageMap.remove(searchType);
        }
    }
}

/*
 * One cached page of search results for a single search type, with a flag saying whether more can
 * be fetched.
 */
package com.galvonex.search.cache;

import com.melvenix.android.domain.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ResultPage {

    //当前页缓存的数据
    private List<SearchResult> list = new ArrayList<>();
    //是否还有更多数据需要搜索
    private boolean hasMore;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<SearchResult> getList() {
        // Recreated if null, so callers always get a list they can add to in place.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}

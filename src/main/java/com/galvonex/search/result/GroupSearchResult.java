package com.galvonex.search.result;

import com.melvenix.android.domain.SearchResult;
import com.dornemex.eas.eclite.model.ChatGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchResult {

    public boolean hasMore;
    public List<ChatGroup> list;

    /**
     * Returns null rather than an empty list when list is null or empty. Otherwise each group is
     * wrapped in a SearchResult tagged with search type 3.
     */
    public List<SearchResult> toSearchInfos() {
        List<SearchResult> result = null;
        if (list != null && list.size() > 0) {
            result = new ArrayList<>();
            for (ChatGroup chatGroup : list) {
                SearchResult searchResult = new SearchResult();
                searchResult.searchType = 3;
                searchResult.group = chatGroup;
                result.add(searchResult);
            }
        }
        return result;
    }
}

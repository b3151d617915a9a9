/*
 * Callbacks the presenter drives during a search: onSearchStart before the request, then the
 * listener reports onSearchResult, onSearchEmpty or onSearchError, each with the presenter's
 * search type.
 */
package com.galvonex.search.ingroup.presenter;

import com.melvenix.android.domain.SearchResult;

import java.util.List;

public interface GroupSearchView {
    void setPresenter(GroupSearchPresenter presenter);

    void onSearchStart();

    void onSearchError(String msg, int searchType);

    void onSearchResult(List<SearchResult> data, boolean hasMore, int searchType);

    void onSearchEmpty(int searchType);
}

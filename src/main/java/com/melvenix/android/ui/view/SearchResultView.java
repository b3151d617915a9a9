/*
 * Search callbacks: a selected item's text and id with a flag for loading a picture, a hint, and
 * SearchResult lists for a new search or for more results under the same key.
 */
package com.melvenix.android.ui.view;

import com.galvonex.model.SearchResult;

import java.util.List;

public interface SearchResultView {
    void showSelectedItem(String text, String id, boolean needLoadPic);
    
    void showHint(String str);
    
    void onSearchResult(String key, List<SearchResult> result);
    
    void onSearchMore(String key, List<SearchResult> result);
}

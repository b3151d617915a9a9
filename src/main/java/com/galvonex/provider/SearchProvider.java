package com.galvonex.provider;

import com.galvonex.search.base.KeywordProvider;

/**
 * Data source of the global search, handed to SearchConfig at start (main process).
 * No preset keyword is kept by the app, so the search starts empty.
 */
public class SearchProvider implements KeywordProvider {

    @Override
    public String getKeyword() {
        return "";
    }
}

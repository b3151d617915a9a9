/*
 * Static registry for a keyword provider and the Application.
 */
package com.galvonex.search.base;

import android.app.Application;

public final class SearchGlobals {

    private static KeywordProvider keywordProvider;
    private static Application application;

    public static void setKeywordProvider(KeywordProvider keywordProvider) {
        SearchGlobals.keywordProvider = keywordProvider;
    }

    public static KeywordProvider getKeywordProvider() {
        // With no provider set, a new provider returning an empty string is created on each call,
        // so callers never get null.
        return keywordProvider == null ? new KeywordProvider() {
            @Override
            public String getKeyword() {
                return "";
            }
        } : keywordProvider;
    }

    public static void setApplication(Application application) {
        SearchGlobals.application = application;
    }
}

/*
 * Text watcher contract for search tabs, adding search deferral, filter selection and direct
 * keyword search.
 */
package com.galvonex.search.base;

import android.support.annotation.NonNull;
import android.text.TextWatcher;

public interface SearchInputListener extends TextWatcher {

    /**
     * @return 是否推迟搜索
     */
    boolean isSearchDeferred();

    void selectFilter(int searchType);

    void searchKeyword(@NonNull String keyword);
}

/*
 * Extends BaseView for a paged list of TagMark items. showPersons and appendPersons both pass a
 * hasMore flag, and getKeyword returns the current search text to the caller.
 */
package com.melvenix.android.ui.view;

import com.melvenix.android.domain.TagMark;

import java.util.List;

public interface PersonView extends BaseView {

    String getKeyword();

    void setListState(boolean isLoading, boolean isEmpty, boolean hasError);

    void setHasMore(boolean hasMore);

    void showPersons(List<TagMark> sortToList, boolean hasMore);

    void appendPersons(List<TagMark> sortToList, boolean hasMore);

    void onError(String keyword);

    void showToast(String toast);
}

/*
 * Declares what a person list screen must offer its presenter. It covers replacing the list,
 * showing or clearing a selection, search results, hints, errors, toasts and warnings, and a
 * loading state. It also has flags that switch multi-select, search, header, footer, divider,
 * empty hint and count on or off, plus click, intent and detail handling.
 */
package com.galvonex.contact.personselected.callback;

import android.content.Intent;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.domain.ContactSelectOptions;

import java.util.List;

public interface PersonListView {
    void updateList(List<Person> persons);

    void showSelected(List<Person> selected,
                      List<String> ids, int count);

    void clearSelection();

    void showSearchResult(List<Person> result);

    void showHint(String msg);

    void showError(String error);

    void setLoading(boolean loading);

    void setAllowMulti(boolean allow);

    void setAllowSearch(boolean allow);

    void setShowHeader(boolean show);

    void setShowFooter(boolean show);

    void setShowDivider(boolean show);

    void setShowEmptyHint(boolean show);

    void setShowCount(boolean show);

    void showToast(String msg);

    void showWarning(String msg);

    void onPersonClick(ChatGroup group);

    boolean isMultiSelect();

    void handleIntent(Intent intent, ChatGroup group,
                      int clickCount, String str_row, boolean flag);


    void showDetail(ContactSelectOptions options);
}

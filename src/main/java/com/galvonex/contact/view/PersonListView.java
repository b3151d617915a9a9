/*
 * Callbacks a person list screen implements to receive cached persons, search results, sort
 * letters, and loading and refresh state.
 */
package com.galvonex.contact.view;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface PersonListView {
    void setRefreshEnabled(boolean enable);

    void hideLoading();

    void notifyPersonsChanged();

    void showCachedPersons(List<Person> persons);

    void showOutsideFriendText(String firstLetters);

    void showSearchResults(List<Person> persons, boolean isInsightSearch);
}

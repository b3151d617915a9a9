/*
 * Receives contacts and search results as separate Person lists, plus a hint string.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface ExtfriendTagsView {

    void showContacts(List<Person> contacts);

    void showHint(String hint);

    void showSearchResults(List<Person> searchResults);
}

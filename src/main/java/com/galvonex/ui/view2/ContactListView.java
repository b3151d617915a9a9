/*
 * Receives a hint string and a list of Person members to show.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface ContactListView {

    void showHint(String reason);

    void showMembers(List<Person> members);
}

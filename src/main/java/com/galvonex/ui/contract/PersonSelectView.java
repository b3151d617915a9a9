/*
 * Takes a SelectableListView through setCallback. Declares the loading of groups, recent items and
 * members, adding and removing groups, and turning a PhoneContact into a Person through toMember.
 */
package com.galvonex.ui.contract;

import com.melvenix.android.domain.PhoneContact;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.view2.SelectableListView;

import java.util.List;

public interface PersonSelectView {

    void setLoading(boolean loading);

    void setCallback(SelectableListView callback);

    void setGroupState(boolean success, ChatGroup group);

    void addGroup(ChatGroup group);

    void removeGroup(ChatGroup group);

    void showMemberList(List<Person> members);

    void loadGroups();

    Person toMember(PhoneContact contact);

    void loadRecent();

    void loadMembers();

    /**
     * Both membership checks take the candidate and the list to search. The interface does not fix
     * how equality is decided.
     */
    boolean isItemSelected(PhoneContact phoneContact, List<PhoneContact> phoneContacts);

    boolean isMemberSelected(Person person, List<Person> selected);

    void setEmpty(boolean empty);

    void showError(String msg);

    void removeItem(PhoneContact contact);
}

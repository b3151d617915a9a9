package com.galvonex.contact.adapter;

import android.content.Context;

import com.dornemex.eas.eclite.model.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor list of the app-contacts screen: the colleague rows of ContactCursorAdapter, with the
 * selection drawn from the shared selected list. In select mode (no arrow) the rows show check
 * boxes; ext-friend mode shows the remind button of unregistered friends.
 */
public class ContactAdapter extends ContactCursorAdapter {

    private boolean showArrow = true;
    private String keyword = "";
    private final List<Person> persons = new ArrayList<Person>();

    public ContactAdapter(Context context, List<Person> contacts, List<Person> selectedPersons,
                          List<Person> preselectedPersons) {
        super(context, contacts, preselectedPersons, false, false);
        setCheckedContacts(selectedPersons);
    }

    public void setShowHeader(boolean showHeader) {
        setShowSectionHeader(showHeader);
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        setCheckable(!showArrow);
    }

    public void setExtFriendMode(boolean extFriendMode) {
        setShowRemind(extFriendMode);
    }

    /**
     * Persons refreshed by the presenter; the list is copied.
     */
    public void setPersons(List<Person> persons) {
        this.persons.clear();
        if (persons != null) {
            this.persons.addAll(persons);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
    }
}

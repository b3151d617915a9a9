package com.galvonex.ui.view;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

/**
 * A tag's member screen as RoleMemberPresenter drives it: the sorted members, the index letters
 * they start with, and a selection handed over from a person picker.
 */
public interface ExtfriendTagsView {

    void showMembers(List<Person> members);

    /**
     * The first letters of the members' sort keys, joined in list order.
     */
    void showIndexLetters(String letters);

    void showSelectedPersons(List<Person> persons);
}

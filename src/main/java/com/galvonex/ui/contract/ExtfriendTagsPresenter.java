package com.galvonex.ui.contract;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.ExtTag;
import com.galvonex.ui.view.ExtfriendTagsView;

import java.util.List;

/**
 * The tag member screen's presenter, as RoleMemberPresenter implements it.
 */
public interface ExtfriendTagsPresenter {

    void attachView(ExtfriendTagsView view);

    void setShowMe(boolean isShowMe);

    void loadExtUsers(ExtTag extTag);

    void loadRoleMembers(String tagName);

    void search(String keyword);

    /**
     * Neither this check nor containsAllMembers fixes whether order, duplicates or nulls matter.
     * Implementations decide.
     */
    boolean containsMember(Person destMember, List<Person> sourceMembers);

    boolean containsAllMembers(List<Person> destMembers, List<Person> sourceMembers);

    void deleteTag(String tagName);

    void updateTagMembers(String tagName, List<Person> persons, boolean remove);
}

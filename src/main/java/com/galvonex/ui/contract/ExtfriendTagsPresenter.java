package com.galvonex.ui.contract;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.ExtTag;
import com.galvonex.ui.view2.ExtfriendTagsView;

import java.util.List;

public interface ExtfriendTagsPresenter {

    void showUserInfo(ExtTag tag);

    void setCallback(ExtfriendTagsView callback);

    /**
     * Neither this check nor hasSameMembers fixes whether order, duplicates or nulls matter.
     * Implementations decide.
     */
    boolean containsMember(Person p0, List<Person> p1);

    void showMembersOf(String p0, List<Person> p1, boolean p2);

    void setShowMe(boolean showMe);

    void showToast(String msg);

    void showAvatar(String p0);

    void showNotice(String p0);

    boolean hasSameMembers(List<Person> p0, List<Person> p1);
}

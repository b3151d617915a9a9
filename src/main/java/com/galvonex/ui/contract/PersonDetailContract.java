package com.galvonex.ui.contract;

import android.graphics.drawable.BitmapDrawable;

import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.view2.ContactsView;

public interface PersonDetailContract {

    void showMemberAvatar(String p0, Person person, int avatarId, BitmapDrawable bitmapDrawable);

    void setCallback(ContactsView callback);

    /**
     * setMemberSelected, setMemberEnabled and setMemberHighlighted share one signature, so
     * swapping one call for another still compiles.
     */
    void setMemberSelected(ContactPerson contactPerson, boolean selected);

    void setMemberEnabled(ContactPerson contactPerson, boolean selected);

    void updateMember(ContactPerson p0, int p1, boolean p2);

    /**
     * Differs from bindMember only by the selection flag.
     */
    void bindMemberState(ContactPerson contactPerson, Person person, boolean selected);

    void bindMember(ContactPerson contactPerson, Person person);

    void addMember(Person person);

    void removeMember(Person oPerson);

    void setMemberHighlighted(ContactPerson contactPerson, boolean selected);

    void showMessage(String message);
}

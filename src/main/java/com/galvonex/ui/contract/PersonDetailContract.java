package com.galvonex.ui.contract;

import android.graphics.drawable.BitmapDrawable;

import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.view.PersonDetailView;

/**
 * The person detail screen's presenter, as PersonDetailPresenter implements it. Results go back
 * through PersonDetailView.
 */
public interface PersonDetailContract {

    void setView(PersonDetailView view);

    void showAvatar(String personId, Person personDetail, int size, BitmapDrawable avatar);

    void loadUser(String personId);

    /**
     * tags 1 loads the login contacts, any other value the other contacts.
     */
    void loadContacts(ContactPerson personInfo, int tags, boolean finish);

    void loadOrgInfo(ContactPerson personInfo, boolean finish);

    void loadDefaultLeaders(ContactPerson personInfo, boolean finish);

    void loadAssignLeaders(ContactPerson personInfo, boolean finish);

    void showMenu(ContactPerson personInfo, Person person, boolean b);

    void moveToCrm(ContactPerson personInfo, Person person);

    void addFriend(Person person);

    void deleteFriend(Person person);
}

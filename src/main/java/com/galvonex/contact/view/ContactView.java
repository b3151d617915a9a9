package com.galvonex.contact.view;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

/**
 * The app-contacts screen (CloudHubContactActivity) as ContactPresenter drives it.
 */
public interface ContactView {
    void showLoading();

    void hideLoading();

    void updateContacts(List<Person> persons);

    void onSearchTextChanged(String text);

    /**
     * true asks the screen to request the contacts permission and load; false shows the list as
     * it is.
     */
    void onPermissionChecked(boolean hasPermission);

    /**
     * The contacts of a secret org, which has no cursor of its own.
     */
    void onContactsReady(List<Person> contactList, boolean b2clound);
}

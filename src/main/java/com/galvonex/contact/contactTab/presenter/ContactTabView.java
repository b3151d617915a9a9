/*
 * Callbacks the contact tab presenter uses to render the org list, loading state, contact list,
 * expand arrow and cooperative-space entry.
 */
package com.galvonex.contact.contactTab.presenter;

import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.contact.model.PersonOrg;

import java.util.List;

public interface ContactTabView {
    void showOrgList(List<PersonOrg> orgs, boolean refresh);
    void showLoading(boolean visible, boolean animate,String text);
    void showContactList(List<Person> persons);
    void rotateArrow(boolean expanded, float rotation);
    void showCooperativeSpace(boolean show);

}

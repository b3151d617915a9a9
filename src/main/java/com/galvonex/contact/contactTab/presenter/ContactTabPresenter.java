/*
 * Operations the contact tab's view calls on its presenter: org list, contacts, cooperative space
 * and navigation.
 */
package com.galvonex.contact.contactTab.presenter;

public interface ContactTabPresenter {
    void setView(ContactTabView view);
    void refresh();
    void loadIfNeeded();
    void checkCooperativeSpace();
    void setExpanded(boolean expanded);
    void openOrgStructure(String orgId);
    void loadContacts(String type);
}

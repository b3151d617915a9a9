/*
 * Receives detail for one member and many contact lists. These are friends, organisations,
 * departments, search results as Medal items, recent, online and offline ContactItems, and pages
 * of PersonInfo. Three setters take ContactMessage, PersonDetailHolder and PersonCardData objects
 * as listeners. The remaining methods set refresh, empty, filter, tab and hint state.
 */
package com.galvonex.ui.view2;

import com.melvenix.android.domain.PersonInfo;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.xtuserinfo.model.ContactItem;
import com.galvonex.contact.xtuserinfo.model.ContactMessage;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;
import com.galvonex.contact.xtuserinfo.model.PersonCardData;
import com.galvonex.contact.xtuserinfo.model.PersonDetailHolder;
import com.galvonex.model.Medal;

import java.util.List;

public interface ContactsView {

    void setBasicListener(ContactMessage callback);

    void setCardListener(PersonDetailHolder callback);

    void setMenuListener(PersonCardData callback);

    void showMemberDetail(Person member, ContactPerson person);

    void showRecentContacts();

    void showFriends(List<ContactItem> friendTags);

    void showOrgs(List<OrgInfoItem> orgItems);

    void showDepartments(List<ContactItem> depTag);

    void showSearchUsers(List<Medal> searchUsers);

    void showRecent(List<ContactItem> filter);

    void showOnline(List<ContactItem> onlineTags);

    void showOffline(List<ContactItem> offlineTags);

    /**
     * Both booleans carry a has-more name, and the interface does not say how they differ, so
     * callers and implementations must agree on their order.
     */
    void showPeople(List<PersonInfo> list, boolean hasMore, boolean hasMore1);

    void showTagged(List<PersonInfo> list, boolean hasMore, boolean hasMore1);

    void setRefreshing(boolean enable);

    void setShowEmpty(boolean show);

    void setFilterVisible(boolean visible);

    void setTabIndex(int index);

    void showHint(String hint);
}

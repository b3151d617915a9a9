package com.galvonex.ui.view;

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

/**
 * The person detail screen as PersonDetailPresenter drives it. The setters store what they get;
 * refresh redraws the screen from what is stored.
 */
public interface PersonDetailView {

    void showUserInfo(PersonDetailHolder userInfo);

    void showUserInfo(PersonCardData userInfo);

    void showUserInfo(ContactMessage message);

    void showUserInfo(Person personDetail, ContactPerson personInfo);

    void setPicId(String picId);

    void setInfoLoaded(boolean loaded);

    void setPermissionDenied(boolean denied);

    void setAcceptable(boolean acceptable);

    void setOrgItems(List<OrgInfoItem> orgItems);

    void setMedals(List<Medal> medals);

    void setContactItems(List<ContactItem> contactItems);

    void setPhoneItems(List<ContactItem> phoneItems);

    void setTagItems(List<ContactItem> tagItems);

    void setDefaultLeaders(List<PersonInfo> leaders, boolean leaderAccess, boolean auth);

    void setAssignLeaders(List<PersonInfo> leaders, boolean leaderAccess, boolean assign);

    void setContacts(List<ContactItem> contacts);

    void setMoreContacts(List<ContactItem> contacts);

    void setFriendshipStatus(int relationTag);

    void refresh();
}

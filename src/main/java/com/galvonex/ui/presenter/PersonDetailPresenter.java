/*
 * Loads one person by id and spreads the result over a PersonDetailView, partly through two
 * sub-presenters. loadUser fetches the person in a request job, storing the first returned record
 * in personInfo and its converted form in personDetail. On success it picks a path by the record's
 * external flag. People who are not external get contacts, org info, leaders and related users
 * unless permission is denied. External people get phone items, remarks, picture, tags and accept
 * state. The sub-presenters call back into this class as their view, and each callback forwards to
 * the PersonDetailView, often followed by refresh; setView must therefore come before any load.
 */
package com.galvonex.ui.presenter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.PersonInfo;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsByExtIdsReq;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsResp;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.UserListResponse;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.galvonex.contact.status.StatusCache;
import com.galvonex.contact.xtuserinfo.model.ContactItem;
import com.galvonex.contact.xtuserinfo.model.ContactMessage;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;
import com.galvonex.contact.xtuserinfo.model.PersonCardData;
import com.galvonex.contact.xtuserinfo.model.PersonDetailHolder;
import com.galvonex.model.Medal;
import com.galvonex.ui.contract.PersonDetailContract;
import com.galvonex.ui.view.PersonDetailView;
import com.galvonex.ui.extfriend.ExtPersonInfoPresenter;
import com.galvonex.ui.extfriend.UserInfoPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements both sub-presenters' view interfaces, so this one object receives all their results.
 */
public class PersonDetailPresenter implements PersonDetailContract, UserInfoPresenter.UserInfoView, ExtPersonInfoPresenter.ExtPersonInfoView {
    private Context context;
    /**
     * Holds the last record set by loadUser. It is kept between loads and read by fail, success
     * and setMoved.
     */
    private ContactPerson       personInfo;
    private PersonDetailView    view;
    /**
     * Built by parserToPerson, which receives the previous value, and saved locally after each
     * fetch that returns a user.
     */
    private Person personDetail;
    private UserInfoPresenter headerPresenter;
    private ExtPersonInfoPresenter detailPresenter;
    /**
     * Replaced by a new holder on every showPersonDetail call.
     */
    private PersonDetailHolder userInfo;
    /**
     * Replaced by a new card whenever showAvatar takes a non-external branch.
     */
    private PersonCardData simpleUserInfo;

    /**
     * Both sub-presenters get this object as their view, so their results come back through the
     * callback methods below.
     */
    public PersonDetailPresenter(Context context){
        this.context = context;
        headerPresenter = new UserInfoPresenter(context);
        headerPresenter.setView(this);
        detailPresenter = new ExtPersonInfoPresenter(context);
        detailPresenter.setView(this);
    }

    /**
     * The parameter shadows the field. The placeholder built for a null detail (gender 0, id
     * userId) is used only in this holder, and the personDetail field is left unchanged.
     */
    private void showPersonDetail(String userId, Person personDetail, ContactPerson personInfo) {
        userInfo = new PersonDetailHolder();
        if(personDetail == null){
            personDetail = new Person();
            personDetail.gender = 0;
            personDetail.id = userId;
        }

            userInfo.setPersonDetail(personDetail);
            userInfo.setPersonInfo(personInfo);
            view.showUserInfo(userInfo);
    }

    private void loadAvatar(String userId, int userGender) {
        detailPresenter.loadAcceptDetail(userId, userGender);
    }

    /**
     * Both leader lists are requested when at least one is non-empty. For example, an empty assign
     * list and a one-entry default list still load both. Each call passes false for finish.
     */
    private void showLeaders(ContactPerson personInfo, boolean finish) {
        if(personInfo != null && ((personInfo.assignLeaderList != null && !personInfo.assignLeaderList.isEmpty())
                ||(personInfo.defaultLeaderList != null && !personInfo.defaultLeaderList.isEmpty()))){
            loadDefaultLeaders(personInfo, false);
            loadAssignLeaders(personInfo, false);
        }
    }

    /**
     * Needs a non-null personInfo. The picture id is stored on the detail sub-presenter before the
     * view receives it.
     */
    private void showPicture(ContactPerson personInfo) {
        detailPresenter.shareText = personInfo.picId;
        view.setPicId(detailPresenter.shareText);
    }

    private void loadWbUser(String wbUserId) {
        headerPresenter.loadRelatedUsers(wbUserId);
    }

    @Override
    public void deleteFriend(Person person){
        headerPresenter.deleteFriend(person);
    }

    @Override
    public void addFriend(Person person){
        headerPresenter.addFriend(person);
    }

    public void loadDetail(Person personDetail) {
        detailPresenter.loadPhoneItems(personDetail);
    }

    @Override
    public void loadContacts(ContactPerson personInfo, int tags, boolean finish){
        // A null person is ignored, which matters in fail(), where personInfo may still be null.
        if(personInfo != null)
            headerPresenter.loadContacts(personInfo, tags, finish);
    }

    @Override
    public void moveToCrm(ContactPerson personInfo, Person person){
        detailPresenter.moveToCrm(personInfo, person);
    }

    @Override
    public void showMenu(ContactPerson personInfo, Person person, boolean b) {
        detailPresenter.showMenu(personInfo, person, b);
    }

    @Override
    public void loadOrgInfo(ContactPerson personInfo, boolean finish){
        if(personInfo != null)
            headerPresenter.loadOrgInfo(personInfo, finish);
    }

    @Override
    public void setView(PersonDetailView view) {
        this.view = view;
    }

    /**
     * With no detail, ids ending in the external suffix get the full external view and all others
     * a blank placeholder. With a detail, external persons get the full view, and everyone else a
     * PersonCardData filled from the detail.
     */
    @Override
    public void showAvatar(String personId, Person personDetail, int size, BitmapDrawable avatar){
        // For example, a null detail with id "u1" plus ServerConfig.extSuffix takes the external
        // branch, and showPersonDetail then builds a placeholder Person for it.
        if(personDetail == null){
            if(StringUtils2.isEmpty(personId) || !personId.endsWith(ServerConfig.extSuffix)){
                simpleUserInfo = new PersonCardData();
                simpleUserInfo.setGender(0);
                view.showUserInfo(simpleUserInfo);
            }else{
                showPersonDetail(personId, personDetail, personInfo);
            }
        }else{
            if(personDetail.isExtPerson()){
                showPersonDetail(personDetail.id, personDetail, personInfo);
            }else{
                // Only non-external details reach here, so setExtPerson receives false. The name
                // falls back to defaultPhone when empty, and size becomes the contact level.
                simpleUserInfo = new PersonCardData();
                simpleUserInfo.setGender(personDetail.gender);
                simpleUserInfo.setExtPerson(personDetail.isExtPerson());
                simpleUserInfo.setName(StringUtils2.isEmpty(personDetail.name) ? personDetail.defaultPhone : personDetail.name);
                simpleUserInfo.setPhotoUrl(personDetail.photoUrl);
                simpleUserInfo.setWorkStatus(personDetail.workStatus);
                simpleUserInfo.setContactLevel(size);
                simpleUserInfo.setPhoto(avatar);
                simpleUserInfo.setPersonDetail(personDetail);
                view.showUserInfo(simpleUserInfo);
            }
        }

    }

    @Override
    public void loadDefaultLeaders(ContactPerson personInfo, boolean finish) {
        headerPresenter.loadDefaultLeaders(personInfo, finish);
    }

    @Override
    public void setInviteMessage(ContactMessage message){
        // An invite message replaces the shown user info and marks the view loaded.
        view.showUserInfo(message);
        view.setInfoLoaded(true);
        view.refresh();
    }

    @Override
    public void loadAssignLeaders(ContactPerson personInfo, boolean finish) {
        headerPresenter.loadAssignLeaders(personInfo, finish);
    }

    @Override
    public void showOrgItems(List<OrgInfoItem> orgItems) {
        // A null list is ignored, leaving earlier org items and skipping the refresh.
        if(orgItems != null){
            view.setOrgItems(orgItems);
            view.refresh();
        }
    }

    @Override
    public void showRelatedUsers(List<Medal> medals) {
        // The arrival of related users, given as medals, also marks the info loaded.
        view.setInfoLoaded(true);
        view.setMedals(medals);
        view.refresh();
    }

    @Override
    public void showContactItems(List<ContactItem> contactItems) {
        view.setContactItems(contactItems);
    }

    @Override
    public void showPhoneItems(List<ContactItem> phoneItems) {
        view.setPhoneItems(phoneItems);
    }

    @Override
    public void showTagItems(List<ContactItem> tagItems){
        view.setTagItems(tagItems);
    }

    @Override
    public void setAcceptable(boolean show){
        view.setAcceptable(show);
    }



    public void showPersonHeader(final ContactPerson personInfo) {
        detailPresenter.loadRemarks(personInfo);
    }

    @Override
    public void showDefaultLeaders(List<PersonInfo> leaders, boolean leaderAccess, boolean auth) {
        // Leader lists go to the view with their access flags, and each arrival refreshes the
        // view.
        view.setDefaultLeaders(leaders, leaderAccess, auth);
        view.refresh();
    }

    @Override
    public void showAssignLeaders(List<PersonInfo> leaders, boolean leaderAccess, boolean assign){
        view.setAssignLeaders(leaders, leaderAccess, assign);
        view.refresh();
    }

    @Override
    public void showContacts(int tag, List<ContactItem> contacts){
        // Tag 1 fills the main contacts and any other tag fills the extra ones; loadUser requests
        // tags 1 and 2.
        if(tag == 1)
            view.setContacts(contacts);
        else
            view.setMoreContacts(contacts);
        view.refresh();
    }

    @Override
    public void setMoved(boolean succeed){
        // Re-fetches the current person through loadUser, but only when its id is known.
        if(personInfo != null && !StringUtils2.isEmpty(personInfo.id))
            loadUser(personInfo.id);

    }

    public void showCard(ContactPerson personInfo){
        detailPresenter.loadTagsAndCrm(personInfo);
    }

    @Override
    public void onFriendshipChanged(int relationTag) {
        view.setFriendshipStatus(relationTag);
    }

    @Override
    public void loadUser(final String personId){
        // A null id or the id "XT-10000" only dismisses the loading dialog; no request is made.
        if (null == personId) {
            LoadingDialogHelper.getInstance().dismissDialog();
            return;
        } else if ("XT-10000".equals(personId)) {
            LoadingDialogHelper.getInstance().dismissDialog();
            return;
        }

        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            @Override
            public void run(Object data) throws AbsException {
                JSONArray ids = null;
                // The single id is sent as a JSON array string, the form both request types take
                // here.
                ArrayList<String> list = new ArrayList<String>();
                list.add(personId);
                ids = new JSONArray(list);

                if (ids != null) {
                    SignedRequest request;
                    UserListResponse response;

                    // Ids ending in the external suffix use the external-person request with
                    // getCrm set. Every other id logs a tracking event and uses the plain person
                    // request.
                    if (personId.endsWith(ServerConfig.extSuffix)) {
                        request = new GetExtPersonsByExtIdsReq();
                        response = new GetExtPersonsResp();
                        ((GetExtPersonsByExtIdsReq)request).extids = ids.toString();
                        ((GetExtPersonsByExtIdsReq)request).getCrm = true;
                    } else {
                        TrackUtils.reportSimple("contact_memcard");
                        request = new PersonInfoRequest();
                        response = new UserListResponse();
                        ((PersonInfoRequest)request).ids = ids.toString();
                    }
                    // send fills response in place, and its users list is read right after.
                    NetworkSender.send(request, response);

                    // Only the first returned user is kept. With no users, personInfo and
                    // personDetail keep their values from any earlier load.
                    if(response.users != null && !response.users.isEmpty()){
                        personInfo = response.users.get(0);
                        if(personInfo != null){
                            // The previous personDetail is passed into the conversion, and the
                            // result is saved locally before success runs.
                            personDetail = personInfo.parserToPerson(personDetail);
                            PersonDataHelper.getInstance().saveDetail(personDetail, false);
                            TrackUtils.reportSimple("exfriend_detail_open_new");
                        }
                    }
                }
            }

            @Override
            public void fail(Object data, AbsException e) {
                // After the error toast, contacts and related users are still requested from
                // whatever personInfo and personDetail hold, which may be null or from a previous
                // load. loadContacts skips a null person.
                ToastUtils.showToast(context, context.getResources().getString(R.string.request_server_error), 1);

                loadContacts(personInfo, 1, false);
                loadContacts(personInfo, 2, false);
                view.setInfoLoaded(true);
                if(personDetail != null && !StringUtils2.isEmpty(personDetail.wbUserId)){
                    loadWbUser(personDetail.wbUserId);
                }
            }

            @Override
            public void success(Object result) {
                // The view gets both forms first. showAvatar then builds the header card with size
                // 0 and no avatar.
                view.showUserInfo(personDetail, personInfo);
                showAvatar(personId, personDetail, 0, null);

                if(personInfo != null){
                    // For a person who is not external, a non-zero permission only marks the view
                    // denied. Zero starts the contact, org, leader, related-user and work-status
                    // loads. Either way the view is then marked loaded and not acceptable.
                    if(!personInfo.isExtPerson(personInfo.id)){
                        if(personInfo.permission != 0){
                            view.setPermissionDenied(true);
                        }else {
                            view.setPermissionDenied(false);
                            loadContacts(personInfo, 1, false);
                            loadOrgInfo(personInfo, false);
                            loadContacts(personInfo, 2, false);
                            showLeaders(personInfo, false);
                            loadWbUser(personInfo.wbUserId);
                            StatusCache.getInstance().fetchPersonWorkStatus(personInfo.id);
                        }
                        view.setInfoLoaded(true);
                        view.setAcceptable(false);
                    }else{
                        // For an external person, phone items, remarks, picture and tags load. The
                        // accept state is fetched only when the person is not yet an external
                        // friend; a friend is marked not acceptable and loaded at once.
                        view.setPermissionDenied(false);
                        loadDetail(personDetail);
                        showPersonHeader(personInfo);
                        showPicture(personInfo);
                        showCard(personInfo);

                        if (!personDetail.isExtFriend()) {
                            loadAvatar(personDetail.wbUserId, personDetail.gender);
                        }else{
                            view.setAcceptable(false);
                            view.setInfoLoaded(true);
                        }
                    }
                }else {
                    // With no person record, the view is only marked loaded and not denied.
                    view.setPermissionDenied(false);
                    view.setInfoLoaded(true);
                }



                // One refresh covers every branch here. Several callbacks above refresh again as
                // their data arrives.
                view.refresh();
            }

        });
    }

}

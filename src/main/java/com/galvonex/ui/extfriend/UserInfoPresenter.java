/*
 * Presenter for a user-profile screen: it turns a person's contact, organisation and leader data
 * into display rows and hands them to a UserInfoView, and it sends asynchronous requests to create
 * or delete a friendship and to fetch recent medals. Each load method rebuilds its working list
 * from scratch, so calling it again replaces the earlier output. The shared lists mLoginContacts,
 * otherContacts, orgItems and mPersonOrgInfo are cleared and refilled on every call. setView has
 * to run before any load method or request callback, because all of them report straight to the
 * stored view. Lists longer than three rows are cut to three unless the caller asks for the
 * expanded form, and the last visible row carries the expand or collapse control.
 */
package com.galvonex.ui.extfriend;

import android.content.Context;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PersonInfo;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.group.JobInfo;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.xtuserinfo.model.ContactItem;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;
import com.galvonex.contact.xtuserinfo.adapter.PhoneContactAdapter;
import com.galvonex.contact.xtuserinfo.adapter.DepartmentAdapter;
import com.galvonex.model.Medal;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.CreateFriendshipRequest;
import com.galvonex.request.DeleteFriendshipRequest;
import com.galvonex.request.RecentMedalRequest;
import com.galvonex.utils.LeaderListUtils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoPresenter {

    /**
     * Used for string and drawable lookups, loading dialogs and toasts, and by loadRelatedUsers to
     * tell whether the hosting screen is finishing.
     */
    private Context context;
    /**
     * Set only through setView; every load method and request callback reports to it.
     */
    private UserInfoView view;

    /**
     * Rebuilt by loadContacts when contactType is 1, in this order: the optional nickname row,
     * then phone entries, then every other entry.
     */
    private List<LoginContact> mLoginContacts = new ArrayList<>();
    /**
     * Copy of the person's other contacts, rebuilt by loadContacts for any contactType other than
     * 1.
     */
    private List<LoginContact> otherContacts = new ArrayList<>();

    /**
     * Full list of department, role and job-title rows from the last loadOrgInfo; the collapsed
     * form shows only its first three.
     */
    private List<OrgInfoItem> orgItems = new ArrayList<>();

    /**
     * Replaced by a new list on each loadContacts call that finds at least one contact, and passed
     * to showContacts.
     */
    private List<ContactItem> contactItems;

    /**
     * Holds the same JobInfo references as person.mPersonOrgInfo, because addAll copies
     * references, plus an optional synthetic role entry.
     */
    public List<JobInfo> mPersonOrgInfo = new ArrayList<>();

    public UserInfoPresenter(Context context) {
        this.context = context;
    }

    /**
     * Does nothing for a null, external or inactive person, or one with a blank wbUserId.
     * Otherwise it sends a DeleteFriendshipRequest for that id, and a success reports code 1 to
     * the view.
     */
    public void deleteFriend(Person person) {
        if (person == null) {
            return;
        }

        if (person.isExtPerson() || !person.isAcitived()
                || StringUtils2.isBlank((person.wbUserId))) {
            return;
        }

        DeleteFriendshipRequest request;
        // The dialog opens before the request is queued so it covers the whole round trip; both
        // callbacks dismiss it.
        LoadingDialogHelper.getInstance().showDialog(context, context.getString(R.string.userinfo_destory_friendship));
        request = new DeleteFriendshipRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException networkException) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(context, context.getString(R.string.userinfo_error_destory_friendship));
            }

            @Override
            protected void onSuccess(Void result) {
                view.onFriendshipChanged(1);
                LoadingDialogHelper.getInstance().dismissDialog();
            }
        });
        request.setUser_id(person.wbUserId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Same guards and flow as deleteFriend, but sends a CreateFriendshipRequest and reports code 2
     * on success.
     */
    public void addFriend(Person person) {
        if (person == null)
            return;

        if (person.isExtPerson() || !person.isAcitived()
                || StringUtils2.isBlank((person.wbUserId)))
            return;

        CreateFriendshipRequest request;
        LoadingDialogHelper.getInstance().showDialog(context, context.getString(R.string.userinfo_create_friend));

        request = new CreateFriendshipRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException networkException) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(context, context.getString(R.string.userinfo_error_create_friend));
            }

            @Override
            protected void onSuccess(Void result) {
                view.onFriendshipChanged(2);
                LoadingDialogHelper.getInstance().dismissDialog();
            }
        });

        request.setUser_id(person.wbUserId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Builds contact rows for showContacts. A contactType of 1 uses the login contacts and adds an
     * optional nickname row; any other value uses the person's other contacts. isExpand chooses
     * between all rows and the first three.
     */
    public void loadContacts(ContactPerson person, int contactType, boolean isExpand) {
        if (person == null) {
            return;
        }

        List<LoginContact> allContacts = new ArrayList<>();
        List<LoginContact> pLoginContacts = new ArrayList<>();
        List<LoginContact> eLoginContacts = new ArrayList<>();
        if (contactType == 1) {
            mLoginContacts.clear();

            // The nickname row appears only when userName and name are both set and differ. Its
            // empty type sends it later down the blank-type branch, so it gets no icon and no
            // schema flag.
            if (!StringUtils2.isBlank((person.userName))
                    && !StringUtils2.isBlank(person.name)
                    && (!person.userName.equals(person.name))) {
                LoginContact lContact = new LoginContact();
                lContact.name = context.getString(R.string.contact_nickname);
                lContact.value = person.userName;
                lContact.type = "";
                mLoginContacts.add(lContact);
            }
            if (person.mLoginContacts != null) {
                for (int i = 0; i < person.mLoginContacts.size(); i++) {
                    LoginContact item = person.mLoginContacts.get(i);
                    if (item != null && !StringUtils2.isBlank(item.type)) {
                        // Entries of type "P" go to the phone group. Every other entry, typed or
                        // untyped, goes to the second group. An entry equal to defaultPhone or
                        // email is inserted at index 0 so it leads its group; for example, phones
                        // [a, b, d] with d as defaultPhone become [d, a, b].
                        if (item.type.equals("P")) {
                            if(!TextUtils.isEmpty(item.value) && !TextUtils.isEmpty(person.defaultPhone) && item.value.equals(person.defaultPhone)) {
                                pLoginContacts.add(0, item);
                            }else {
                                pLoginContacts.add(item);
                            }
                        } else {
                            if(!TextUtils.isEmpty(item.value) && !TextUtils.isEmpty(person.email) && item.value.equals(person.email)) {
                                eLoginContacts.add(0, item);
                            }else {
                                eLoginContacts.add(item);
                            }
                        }
                    } else if (item != null) {
                        if(!TextUtils.isEmpty(item.value) && !TextUtils.isEmpty(person.email) && item.value.equals(person.email)) {
                            eLoginContacts.add(0, item);
                        }else {
                            eLoginContacts.add(item);
                        }
                    }
                }
                // Phones come before the others, so the final order is nickname, phones, then the
                // rest.
                if (!pLoginContacts.isEmpty()) {
                    mLoginContacts.addAll(pLoginContacts);
                }
                if (!eLoginContacts.isEmpty()) {
                    mLoginContacts.addAll(eLoginContacts);
                }
                allContacts.addAll(mLoginContacts);
            }
        } else {
            otherContacts.clear();
            if (person.mOtherContacts != null) {
                otherContacts.addAll(person.mOtherContacts);
                allContacts.addAll(otherContacts);
            }
        }

        // allContacts is never null; when it is empty the method returns without calling the view,
        // so earlier rows stay on screen.
        if (allContacts == null || allContacts.isEmpty()) {
            return;
        }

        int allContactSize = allContacts.size();
        contactItems = new ArrayList<ContactItem>();
        for (int i = 0; i < allContacts.size(); i++) {
            // In collapsed mode with more than three entries, only indexes 0 to 2 are examined and
            // the loop then breaks. Null or blank-valued entries in that window are skipped but
            // still use up an index; for example, with five contacts and index 1 blank, only rows
            // 0 and 2 are built.
            if (isExpand || allContactSize <= 3 || (i < 3)) {
                LoginContact item = allContacts.get(i);
                if (item == null || StringUtils2.isBlank(item.value)) {
                    continue;
                }

                ContactItem contactItem = new ContactItem();

                contactItem.setPersonId(person.id);
                contactItem.setLoginContact(item);
                contactItem.setTitle(item.name);
                contactItem.setSubtitle(item.value);

                // A blank type gets no icons and no schema flag, "P" gets the phone icon and "E"
                // the email icon. Any other type keeps the ContactItem defaults for icons.
                if (StringUtils2.isBlank(item.type)) {
                    contactItem.setLeftIcon(null);
                    contactItem.setRightIcon(null);
                    contactItem.setSchemaType(false);
                } else {
                    if (item.type.equals("P")) {
                        contactItem.setLeftIcon(null);
                        contactItem.setRightIcon(context.getResources().getDrawable(R.drawable.profile_btn_phone));
                    } else if (item.type.equals("E")) {
                        //邮箱
                        contactItem.setLeftIcon(null);
                        contactItem.setRightIcon(context.getResources().getDrawable(R.drawable.profile_btn_email));
                    } else if (item.type.equals("O")) {
                        // Only "O" entries whose inputType is "schema" are flagged.
                        if ("schema".equals(item.inputType)) {
                            //扩展
                            contactItem.setSchemaType(true);
                        }
                    }
                }
                // The card type follows contactType: 2 gives OtherContact, 1 gives LoginContact,
                // and any other value, such as 3, gives Default even though it was built from the
                // other contacts.
                if (contactType == 2) {
                    contactItem.setCardType(PhoneContactAdapter.ItemType.OtherContact);
                } else if (contactType == 1) {
                    contactItem.setCardType(PhoneContactAdapter.ItemType.LoginContact);
                } else {
                    contactItem.setCardType(PhoneContactAdapter.ItemType.Default);
                }

                // When there are more than three entries, the footer goes on index allContactSize
                // - 1 with a collapse control in expanded mode, or on index 2 with an expand
                // control in collapsed mode. With three or fewer entries no row gets a footer.
                if (isExpand) {
                    if (allContactSize <= 3) {
                        contactItem.setShowMore(false);
                    } else {
                        if (i == (allContactSize - 1)) {
                            contactItem.setShowMore(true);
                            contactItem.setShowExpand(false);
                            contactItem.setShowCollapse(true);
                        } else {
                            contactItem.setShowMore(false);
                        }
                    }
                } else {
                    if (allContactSize <= 3) {
                        contactItem.setShowMore(false);

                    } else {
                        if (i == 2) {
                            contactItem.setShowMore(true);
                            contactItem.setShowExpand(true);
                            contactItem.setShowCollapse(false);
                        } else {
                            contactItem.setShowMore(false);
                        }
                    }
                }
                contactItem.setShowDivider(true);
                contactItems.add(contactItem);
            } else {
                break;
            }
        }
        // Marks the first row and hides the divider under the last row that was actually built.
        if (contactItems != null && (!contactItems.isEmpty())) {
            contactItems.get(0).setFirst(true);
            contactItems.get(contactItems.size() - 1).setShowDivider(false);
        }
        view.showContacts(contactType, contactItems);
    }

    /**
     * Builds department, role and job-title rows for showOrgItems and applies the same three-row
     * collapse rule as loadContacts.
     */
    public void loadOrgInfo(ContactPerson person, boolean isExpand) {
        if (person == null) {
            return;
        }
        mPersonOrgInfo.clear();
        orgItems.clear();
        if (person.mPersonOrgInfo != null) {
            mPersonOrgInfo.addAll(person.mPersonOrgInfo);
        }

        // The role text is added last as a synthetic JobInfo whose sentinel orgId the loop below
        // checks, so it renders as a RoleInfo row instead of a department.
        if(!StringUtils2.isBlank((person.roleInfoStr))) {
            JobInfo jobInfo = new JobInfo();
            jobInfo.orgId = "personRoleInfoId20160825";
            jobInfo.orgName = person.roleInfoStr;
            mPersonOrgInfo.add(jobInfo);
        }

        if (mPersonOrgInfo != null && (!mPersonOrgInfo.isEmpty())) {

            for (int i = 0; i < mPersonOrgInfo.size(); i++) {
                JobInfo item = mPersonOrgInfo.get(i);
                if (item == null) {
                    continue;
                }
                OrgInfoItem orgItem = new OrgInfoItem();
                OrgInfoItem jobItem = new OrgInfoItem();

                orgItem.setPersonInfo(person);
                // This writes the placeholder into the JobInfo object itself, so it also shows up
                // in person.mPersonOrgInfo, which holds the same objects.
                if (StringUtils2.isBlank(item.orgName)) {
                    item.orgName = context.getResources().getString(R.string.extfriend_recommend_unsetting);
                }

                if(item.orgId.equals("personRoleInfoId20160825")) {
                    orgItem.setTitleText(context.getString(R.string.colleague_roleInfo));
                    orgItem.setOrgId("personRoleInfoId20160825");
                    orgItem.setDisplayMode(DepartmentAdapter.ItemKind.RoleInfo);
                }else {
                    orgItem.setTitleText(context.getString(R.string.contact_department));
                    orgItem.setDisplayMode(DepartmentAdapter.ItemKind.Department);
                    orgItem.setOrgId(item.orgId);
                }

                orgItem.setNameText(item.orgName);
                // A department is marked as the main one only when its name equals
                // person.department and the entry is not a part-time job.
                if (!TextUtils.isEmpty(item.orgName) && !TextUtils.isEmpty(person.department) && TextUtils.equals(item.orgName, person.department) && item.isPartJob != 1) {
                    orgItem.setMainDepartment(true);
                } else {
                    orgItem.setMainDepartment(false);
                }

                // The first-row flag follows index i of mPersonOrgInfo, not the position in
                // orgItems.
                if (i == 0) {
                    orgItem.setFirst(true);
                } else {
                    orgItem.setFirst(false);
                }

                orgItem.setShowDivider(true);
                orgItem.setOrgHeader(item.isOrgHeader == 1);
                orgItem.setPartJob(item.isPartJob == 1);
                orgItem.setShowFooter(false);
                orgItem.setClickable(true);
                orgItems.add(orgItem);

                // A job-title row follows its department row only when the person has no title of
                // their own, the entry is part-time, or the title differs from the person's. A
                // non-part-time title equal to the person's own title is therefore not repeated.
                if (!StringUtils2.isBlank(item.jobTitle)) {
                    if (StringUtils2.isBlank(person.jobTitle) || item.isPartJob == 1 ||(!person.jobTitle.equals(item.jobTitle))) {
                        jobItem.setPersonInfo(person);
                        jobItem.setTitleText(context.getString(R.string.contact_jobtitle));
                        jobItem.setDisplayMode(DepartmentAdapter.ItemKind.JobTitle);
                        jobItem.setNameText(item.jobTitle);
                        jobItem.setFirst(false);
                        jobItem.setShowDivider(true);
                        jobItem.setOrgHeader(false);
                        jobItem.setPartJob(false);
                        jobItem.setShowFooter(false);
                        jobItem.setClickable(false);

                        orgItems.add(jobItem);
                    }
                }
            }
        }

        // With three or fewer rows, all of them are shown. With more rows, expanded mode shows all
        // of them with a collapse footer on the last row. Collapsed mode passes the first three
        // with an expand footer on the third; for example, two departments that each have a job
        // title make four rows, and the collapsed form shows department 1, its title, and
        // department 2.
        if (orgItems != null && (!orgItems.isEmpty())) {
            if (orgItems.size() <= 3) {
                orgItems.get(orgItems.size() - 1).setShowDivider(false);
                view.showOrgItems(orgItems);
            } else {
                if (isExpand) {
                    orgItems.get(orgItems.size() - 1).setShowFooter(true);
                    orgItems.get(orgItems.size() - 1).setShowCollapse(true);
                    orgItems.get(orgItems.size() - 1).setShowExpand(false);
                    orgItems.get(orgItems.size() - 1).setShowDivider(false);
                    view.showOrgItems(orgItems);
                } else {
                    // The flags below are set on objects shared with orgItems; this does no harm
                    // because orgItems is cleared and rebuilt on the next call.
                    List<OrgInfoItem> items = new ArrayList();
                    for (int i = 0; i < 3; i++) {
                        items.add(orgItems.get(i));
                        if (i == (3 - 1)) {
                            items.get(i).setShowFooter(true);
                            items.get(i).setShowCollapse(false);
                            items.get(i).setShowExpand(true);
                        }
                    }
                    items.get(items.size() - 1).setShowDivider(false);
                    view.showOrgItems(items);
                }

            }
        }
    }

    /**
     * Must be called before any load method or request, because they all report to this view.
     */
    public void setView(UserInfoView view) {
        this.view = view;
    }

    /**
     * Callbacks the screen implements to receive the rows and events this presenter produces.
     */
    public interface UserInfoView {
        void showRelatedUsers(List<Medal> medalList);

        void showDefaultLeaders(List<PersonInfo> leadersList, boolean isHasMoreDefaultLeader, boolean isOpen);

        void showAssignLeaders(List<PersonInfo> leadersList, boolean isHasMoreAssignLeaders, boolean isOpen);

        void showContacts(int type, List<ContactItem> contacts);

        void showOrgItems(List<OrgInfoItem> items);

        /**
         * Receives 1 after a friendship is deleted and 2 after one is created.
         */
        void onFriendshipChanged(int type);
    }

    /**
     * Converts the default leaders and shows them; nothing is shown for a null or empty list. The
     * second flag is true only when the list was cut to three, and the third only when an expanded
     * list has more than three. For example, five leaders give three items with (true, false)
     * collapsed, and five items with (false, true) expanded.
     */
    public void loadDefaultLeaders(ContactPerson person, boolean isExpand) {
        if (person.defaultLeaderList != null && (!person.defaultLeaderList.isEmpty())) {
            List<PersonInfo> defaultLeadersList = LeaderListUtils.convertPersons(person.defaultLeaderList);
            if (isExpand) {
                if (defaultLeadersList.size() > 3)
                    view.showDefaultLeaders(defaultLeadersList, false, true);
                else
                    view.showDefaultLeaders(defaultLeadersList, false, false);
            } else {
                if (defaultLeadersList != null) {
                    if (defaultLeadersList.size() > 3) {
                        List<PersonInfo> shortPersonsResult = new ArrayList<PersonInfo>();
                        for (int i = 0; i < 3; i++) {
                            shortPersonsResult.add(defaultLeadersList.get(i));
                        }
                        view.showDefaultLeaders(shortPersonsResult, true, false);
                    } else {
                        view.showDefaultLeaders(defaultLeadersList, false, false);
                    }
                }

            }
        }
    }

    /**
     * Same three-item rule and flags as loadDefaultLeaders, applied to the assigned leaders
     * converted with convertGroups.
     */
    public void loadAssignLeaders(ContactPerson person, boolean isExpand) {
        if (person.assignLeaderList != null && (!person.assignLeaderList.isEmpty())) {
            List<PersonInfo> assignLeadersList = LeaderListUtils.convertGroups(person.assignLeaderList);
            if (isExpand) {
                if (assignLeadersList.size() > 3)
                    view.showAssignLeaders(assignLeadersList, false, true);
                else
                    view.showAssignLeaders(assignLeadersList, false, false);
            } else {
                if (assignLeadersList != null) {
                    if (assignLeadersList.size() > 3) {
                        List<PersonInfo> shortPersonsResult = new ArrayList<PersonInfo>();
                        for (int i = 0; i < 3; i++) {
                            shortPersonsResult.add(assignLeadersList.get(i));
                        }
                        view.showAssignLeaders(shortPersonsResult, true, false);
                    } else {
                        view.showAssignLeaders(assignLeadersList, false, false);
                    }
                }

            }
        }
    }

    /**
     * Fetches recent medals for userId and passes the list to showRelatedUsers. Errors are
     * ignored, so on failure the view receives nothing.
     */
    public void loadRelatedUsers(String userId) {
        RecentMedalRequest request;
        request = new RecentMedalRequest(new NetworkResponse2.RequestCallback<List<Medal>>() {

            // Drops the result once the hosting activity is gone
            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isContextFinishing(context);
            }

            @Override
            protected void onError(NetworkException networkException) {
            }

            @Override
            protected void onSuccess(List<Medal> medalList) {
                view.showRelatedUsers(medalList);
            }
        });
        request.setUserId(userId);
        RequestManager.getInstance().executeAsync(request);
    }
}

/*
 * Lets the user browse and search the phone's address book and invite contacts as external
 * friends, either standalone or as a picker that returns a selection to the caller. onCreate reads
 * the intent flags and the person list handed over through SelectedPersonStore, builds the views,
 * then loads contacts. Contacts are read by a RequestManager task, sent to the server to check
 * which numbers already use the app, and shown with those numbers first. Invite callbacks from the
 * adapter, results from started activities and taps on the bottom bar all update the shared
 * invitedPersons and selectedPersons lists. On confirm or back in chatting mode, selectedPersons
 * goes back through SelectedPersonStore.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.domain.PhoneStatus;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.InviteContactAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.ui.view2.InviteSearchHelper;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ContactSortUtils;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.PhonesStatusResponse;
import com.dornemex.eas.eclite.message.openserver.PhonesUsersRequest;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.ClientConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class ExtraFriednLoacalContactActivity extends SwipeBackActivity {
    /**
     * Intent extra key for the fromWhere value, which initViews passes to the adapter through
     * setOrgId.
     */
    public static String fromWhereKey = "INTENT_FROMWHERE";
    private View searchBoxView;
    private View permissionView;

    //searchBox
    private EditText searchEditText;
    private ImageView searchClearView;
    //ext-list部分
    private IndexableListView contactListView;
    private InviteContactAdapter contactAdapter;
    //listView中显示的list
    private List<PhoneContact> displayedContacts;
    /**
     * The full contact list after loading and server matching; it is the source for keyword
     * searches and for restoring the list when the search box is emptied.
     */
    private List<PhoneContact> localContacts;

    //字母表相关
    private ImageView alphabetView;
    private TextView alphabetToastView;

    //数据
    private List<PhoneContact> matchedContacts;
    /**
     * Filled by filterMatchedContacts with contacts that have no active server status; it is
     * appended to and never cleared in this class.
     */
    private List<PhoneContact> nonAppContacts;
    /**
     * Task id of the contact-loading request; -1 until loadLocalContacts runs, and cancelled in
     * onDestroy.
     */
    private int allRequestId = -1;
    /**
     * Id of the latest search task, kept so the next keystroke and onDestroy can cancel it.
     */
    private int searchRequestId = -1;

    private Activity mActivity;
    private InviteSearchHelper searchHelper;
    private String groupId;
    private boolean fromChatting = false;
    private String fromWhere;
    private boolean fromLightApp = false;

    /**
     * Taken from SelectedPersonStore in onCreate, or a new empty list, and shared with
     * SelectedPersonAdapter; it is only changed in place so that adapter stays in sync.
     */
    private List<Person> selectedPersons;

    private TextView confirmButton;
    private RelativeLayout bottomBarLayout;
    private HorizontalListView selectedListView;
    private SelectedPersonAdapter selectedAdapter;
    /**
     * Wired to the bottom confirm button in initViews.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finishWithSelection();
        }
    };
    /**
     * Created only when fromChatting or fromLightApp is set, and assigned to the adapter's
     * friendList, so the contact rows and the bottom bar read the same list. Every entry added
     * here has pinyin equal to ServerConfig.extSuffix, or was copied from selectedPersons because
     * it had that value.
     */
    private List<Person> invitedPersons;// 对应的是selectedPersons中的外部联系人

    private void initTitleBar() {
        getString(R.string.nav_back);
        if (getIntent() != null) {
            String top = getIntent().getStringExtra("BUNDLE_TITLEBAR_TITLE");
            if (!TextUtils.isEmpty(top)) {
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    //        初始化方法
    // ////////////////////////////////////////////////////////////////////////

    private void initSearchBox() {
        // The search views must be looked up before the watcher below is attached, because the
        // watcher reads searchClearView and searchEditText directly.
        searchBoxView      = findViewById(R.id.invite_local_contact_searchbox);
        searchEditText     = (EditText) findViewById(R.id.txtSearchedit);
        searchEditText.setHint(R.string.invite_colleague_hint_searchbox);
        searchClearView    = (ImageView) findViewById(R.id.search_header_clear);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while there is text; once the box is empty it also
                // hides the search helper's "no result" view left over from the last search.
                String inputContent = searchEditText.getText().toString();
                if (inputContent != null && inputContent.length() > 0) {
                    searchClearView.setVisibility(View.VISIBLE);
                } else {
                    searchClearView.setVisibility(View.GONE);
                    searchHelper.hideEmptyView();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed keyword is given to the adapter first, so rows can use it even
                // before results arrive. An empty keyword restores the full localContacts list in
                // place and scrolls to the top. That is skipped while contacts are still loading,
                // when localContacts is null. Any other keyword starts a search task.
                String keyword = s.toString().trim();
                contactAdapter.setKeyword(keyword);
                if (StringUtils2.isEmpty(keyword)) {
                    if (localContacts != null) {
                        displayedContacts.clear();
                        displayedContacts.addAll(localContacts);
                        contactAdapter.notifyDataSetChanged();
                        contactListView.setSelection(0);
                    }
                } else {
                    searchContacts(keyword);
                }
            }
        });

        searchClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged above, which restores the full
                // list, so no separate reset is needed here.
                searchEditText.setText("");
            }
        });
    }

    private void loadLocalContacts() {
        // The permission view is shown up front when ContactSync reports no contacts;
        // showContactList hides it again if any contacts end up displayed.
        boolean showPermission = !ContactSync.getInstance(mActivity).hasContacts(mActivity);
        setPermissionVisible(showPermission);

        // The loading dialog is dismissed on failure, when no contacts are found, or in
        // showContactList after the server match.
        LoadingDialogHelper.getInstance().showDialog(mActivity, getString(R.string.contact_please_wait));
        allRequestId = RequestManager.request(null, new RequestManager.RequestCallback() {

            @Override
            public void success(Object result) {
                // success reads localContacts, which the run step fills, so it relies on run
                // finishing first; with contacts present it goes on to the server match instead of
                // dismissing the dialog here.
                onContactsLoaded((String) result);
            }

            @Override
            public void fail(Object e, AbsException de) {
                onContactsRequestEnd((String) e, de);
            }

            @Override
            public void run(Object paramObject) throws AbsException {
                loadContactsInBackground((String) paramObject);
            }

            private void onContactsRequestEnd(String result,
                                              AbsException paramDaoException) {
                LoadingDialogHelper.getInstance().dismissDialog();
            }

            public void onContactsLoaded(String result) {
                if (localContacts == null || localContacts.size() == 0) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                } else {
                    matchContactsOnServer(localContacts);
                }
            }

            // Replaces localContacts with every contact from the phone. In chatting mode the list
            // is then narrowed. For example, with contacts A (empty fixed number), B (a number
            // PersonDataHelper knows as an external person) and C (any other number), only C is
            // kept.
            private void loadContactsInBackground(String result)
                    throws AbsException {
                localContacts = ContactSync.getInstance(mActivity)
                        .queryAllContacts(mActivity);
                if (localContacts != null && !localContacts.isEmpty() && fromChatting) {
                    List<PhoneContact> fixedContacts = new LinkedList<PhoneContact>();
                    for (PhoneContact phoneContact : localContacts) {
                        if (!TextUtils.isEmpty(phoneContact.getNumberFixed())) {
                            boolean isExtPerson = PersonDataHelper.getInstance().isExtPerson(true, phoneContact.getNumberFixed());
                            if (!isExtPerson) {
                                fixedContacts.add(phoneContact);
                            }
                        }
                    }
                    localContacts = fixedContacts;
                }
            }
        });
    }

    // ////////////////////////////////////////////////////////////////////////
    //              方法部分
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Confirms the selection and finishes
     */
    private void finishWithSelection() {
        // Hands selectedPersons back through SelectedPersonStore and marks the result with
        // intent_is_confirm_to_end; the back paths return the same list without that extra, so the
        // caller can tell a confirm from a back press.
        Intent data = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        data.putExtra("intent_is_confirm_to_end", true);
        setResult(RESULT_OK, data);
        super.finish();
    }

    private void refreshSelectedState() {
        // 外部联系人保存在invitedPersons里，每次先从selectedPersons中分离出去，再单独加回
        List<Person> newList = new ArrayList<Person>();
        for (Person person : selectedPersons) {
            if (!ServerConfig.extSuffix.equals(person.pinyin)) {
                newList.add(person);
            }
        }

        if (selectedPersons != null) {
            selectedPersons.clear();
            selectedPersons.addAll(newList);
        }
        if (invitedPersons != null && !invitedPersons.isEmpty()) {
            selectedPersons.addAll(invitedPersons);
        }

        selectedAdapter.notifyDataSetChanged();

        // The button text carries the selection count and is enabled only when at least one person
        // is selected.
        if (selectedPersons.size() > 0) {
            if ("bottom_right".equals("bottom_right")) {
                confirmButton.setText(CursorUtils.getFormattedString(
                        R.string.personcontactselect_btn_text_with_size,
                        selectedPersons.size()));
                confirmButton.setEnabled(true);
            } else if ("bottom_right".equals("top_right")) {
                titleBar.setRightBtnText(CursorUtils.getFormattedString(
                        R.string.personcontactselect_btn_text_with_size,
                        selectedPersons.size()));
                titleBar.setRightBtnEnable(true);
            }
            // Redraws the bottom bar so the new button text and state show at once.
            bottomBarLayout.postInvalidate();
        } else {
            if ("bottom_right".equals("bottom_right")) {
                confirmButton.setText(CursorUtils.getStringById(R.string.personcontactselect_default_btnText));
                confirmButton.setEnabled(false);
            } else if ("bottom_right".equals("top_right")) {
                titleBar.setRightBtnText(CursorUtils.getStringById(R.string.personcontactselect_default_btnText));
                titleBar.setRightBtnEnable(false);
            }
        }
    }

    private void initListTouchListener() {
        // Hides the soft keyboard on any touch of the list; it returns false, so the list still
        // gets the event and scrolls normally.
        contactListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideKeyboard(mActivity);
                return false;
            }
        });
    }

    private void updateInviteStatus(PhoneContact phoneContact, int status) {
        // The contact passed in may be a different instance from the rows, for example one
        // unpacked from a result intent. Entries in both the displayed and full lists are
        // therefore matched by getMapKey. The status values are the ones the adapter's invite
        // callbacks pass: 1 on start, 2 on done, 3 on failure.
        phoneContact.inviteStauts = status;

        for (PhoneContact ct : displayedContacts) {
            if (ct.getMapKey().equals(phoneContact.getMapKey())) {
                ct.inviteStauts = status;
            }
        }
        contactAdapter.notifyDataSetChanged();

        // localContacts is also updated, so a status survives when a search or a cleared search
        // refills displayedContacts from it.
        if (localContacts != null) {
            for (PhoneContact ct : localContacts) {
                if (ct.getMapKey().equals(phoneContact.getMapKey())) {
                    ct.inviteStauts = status;
                }
            }
        }
    }

    private void addInvitedPerson(PhoneContact phoneContact, String userId) {
        // Builds an external person from the contact's fixed number and name, tagged with
        // ServerConfig.extSuffix in pinyin so refreshSelectedState and removeSelectedPerson can
        // tell it from colleagues.
        final Person person = new Person();
        person.id = userId;
        person.defaultPhone = phoneContact.getNumberFixed();
        person.name = phoneContact.getName();
        person.pinyin = ServerConfig.extSuffix;
        if (!invitedPersons.contains(person)) {
            invitedPersons.add(person);
        }
        contactAdapter.notifyDataSetChanged();
        refreshSelectedState();
    }

    // match
    private void matchContactsOnServer(List<PhoneContact> contacts) {
        // Declared final and created before the empty check, so the response callback below can
        // append the server statuses into it.
        final List<PhoneStatus> phoneStatusAll = new ArrayList<PhoneStatus>();
        if (contacts == null || contacts.size() == 0) {
            return;
        }
        ArrayList<String> phoneLists = new ArrayList<String>();
        // Sends the fixed numbers in contact order as one JSON array string in request.phones.
        // filterMatchedContacts later matches replies back to contacts by comparing phone strings,
        // not by position.
        for (int i = 0; i < contacts.size(); i++) {
            phoneLists.add(contacts.get(i).getNumberFixed());
        }

        JSONArray jsonArray = new JSONArray(phoneLists);
        if (jsonArray == null) {
            return;
        }

        PhonesUsersRequest request = new PhonesUsersRequest();
        PhonesStatusResponse response = new PhonesStatusResponse();
        request.phones = jsonArray.toString();
        NetRequestHelper.execute2(request, response, new ResultCallback() {

            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            // Both branches rebuild localContacts as app users first, then the non-app contacts.
            // filterMatchedContacts must run before localContacts.clear(), because it reads that
            // list and copies its elements into matchedContacts or nonAppContacts. On a failed
            // response it is passed null statuses, so every contact lands in nonAppContacts and is
            // re-added unchanged.
            private void handleResponse(BaseResponse response) {
                if (!response.isSuccess()) {
                    matchedContacts = filterMatchedContacts(localContacts, null);
                    localContacts.clear();
                    if (matchedContacts != null && matchedContacts.size() > 0) {
                        localContacts.addAll(matchedContacts);
                    }
                    if (nonAppContacts != null && nonAppContacts.size() > 0) {
                        localContacts.addAll(nonAppContacts);
                    }
                    showContactList(localContacts);
                } else {
                    PhonesStatusResponse phoneStatusResponse = (PhonesStatusResponse) response;
                    // A successful reply with no statuses shows the loaded list as it is, without
                    // reordering or touching nonAppContacts.
                    if (phoneStatusResponse.phonesStatus == null
                            || phoneStatusResponse.phonesStatus.size() == 0) {
                        showContactList(localContacts);
                        return;
                    }

                    phoneStatusAll.addAll(phoneStatusResponse.phonesStatus);
                    matchedContacts = filterMatchedContacts(localContacts, phoneStatusAll);

                    localContacts.clear();
                    if (matchedContacts != null && matchedContacts.size() > 0) {
                        localContacts.addAll(matchedContacts);
                    }
                    if (nonAppContacts != null && nonAppContacts.size() > 0) {
                        localContacts.addAll(nonAppContacts);
                    }
                    showContactList(localContacts);
                }
            }

        });
    }


    private void showContactList(List<PhoneContact> matchedList) {
        // Dismisses the loading dialog, because this is where both server-match paths end.
        LoadingDialogHelper.getInstance().dismissDialog();

        displayedContacts.clear();
        if (matchedList != null) {
            displayedContacts.addAll(matchedList);
        }

        // 更新adapter中的排序表
        contactAdapter.setSectionLetters(ContactSortUtils.joinSortKeys(displayedContacts));

        // The fast-scroll indexer exists only once the list has set it up, so the sections are
        // pushed only when it is there.
        if (contactListView.getmScroller() != null) {
            contactListView.getmScroller().setSections(
                    (String[]) contactAdapter.getSections());
        }

        contactAdapter.notifyDataSetChanged();
        contactListView.setSelection(0);

        // Any visible contact proves the address book was readable, so the permission prompt is
        // hidden; an empty result leaves it as loadLocalContacts set it.
        if (!displayedContacts.isEmpty()) {
            setPermissionVisible(false);
        }
    }

    private void initViews() {
        initSearchBox();

        permissionView = findViewById(R.id.invite_local_contact_permission);
        contactListView = (IndexableListView) findViewById(R.id.invite_local_contact_listview);
        contactListView.setDivider(null);
        contactListView.setDividerHeight(0);
        contactListView.setFastScrollEnabled(true);
        displayedContacts = new ArrayList<PhoneContact>();
        // 初始化匹配的通信录
        matchedContacts = new ArrayList<PhoneContact>();
        nonAppContacts = new ArrayList<PhoneContact>();

        //适配器
        contactAdapter = new InviteContactAdapter(mActivity, displayedContacts);
        // fromChatting, fromLightApp, groupId and fromWhere must already be read from the intent,
        // because onCreate calls initViews after reading them.
        contactAdapter.setOrgId(fromWhere);
        contactAdapter.setInviteResultListener(new InviteContactAdapter.InviteResultListener() {

            @Override
            public void onInviteDone(final PhoneContact phoneContact, String userId, boolean fromLightApp, ShareInfo shareInfo) {
                TrackUtils.reportInviteSendNew(CurrentUser.get().isAdmin(), ClientConfig.getInstance().getIsInviteApprove(),
                        ExtraFriednLoacalContactActivity.this.getResources().getString(R.string.extraFriend),
                        ExtraFriednLoacalContactActivity.this.getResources().getString(R.string.invite_way_key_colleague));
                // Inside this callback, the parameter named fromLightApp hides the field, so the
                // outer activity reference below reads the activity's own flag.
                updateInviteStatus(phoneContact, 2);// 添加状态即可
                if (ExtraFriednLoacalContactActivity.this.fromLightApp) {
                    addInvitedPerson(phoneContact, userId);
                } else {
                    TrackUtils.reportWithKeyValue(ExtraFriednLoacalContactActivity.this.getResources().getString(R.string.extfriend_invite_umengkey),
                            "成功添加人次：" + ExtraFriednLoacalContactActivity.this.getResources().getString(R.string.extrafriend_mobilecontact_invite), "exfriend_invite");
                }
            }

            @Override
            public void onInviteStart(PhoneContact phoneContact) {
                // Marks the row as in progress until onInviteDone or onInviteFailed sets the final
                // status.
                updateInviteStatus(phoneContact, 1);
            }

            @Override
            public void onInviteFailed(PhoneContact phoneContact) {
                updateInviteStatus(phoneContact, 3);

            }
        });
        contactAdapter.setRecommendMode(false);
        contactAdapter.setGroupId(groupId);
        contactAdapter.setExtFriendMode(fromChatting);
        contactAdapter.setUseExtId(fromLightApp);
        if (fromChatting || fromLightApp) {

            contactAdapter.extFriendListener = new InviteContactAdapter.ExtFriendListener() {
                @Override
                public void onExtFriendAdded(PhoneContact phoneContact, final String userId2) {
                    final Person person = new Person();
                    person.id = userId2;
                    person.defaultPhone = phoneContact.getNumberFixed();
                    person.name = phoneContact.getName();
                    person.pinyin = ServerConfig.extSuffix;
                    if (!invitedPersons.contains(person)) {
                        invitedPersons.add(person);
                    }

                    contactAdapter.notifyDataSetChanged();
                    refreshSelectedState();

                }

                @Override
                public void onExtFriendPreparing(PhoneContact phoneContact, String userId2) {
                    // Removes the first tagged entry whose id or fixed number matches. The break
                    // is needed because removing from the list while the for-each continues over
                    // it would throw ConcurrentModificationException.
                    for (Person person : invitedPersons) {
                        if (person.id.equals(userId2) || phoneContact.getNumberFixed().equals(person.defaultPhone)) {
                            if (person.pinyin.equals(ServerConfig.extSuffix)) {
                                invitedPersons.remove(person);
                                break;
                            }
                        }
                    }

                    contactAdapter.notifyDataSetChanged();
                    refreshSelectedState();
                }
            };

            // 预先把selectedPersons中的外部联系人放入invitedPersons
            invitedPersons = new ArrayList<Person>();
            if (selectedPersons != null && !selectedPersons.isEmpty()) {
                for (Person person : selectedPersons) {
                    if (ServerConfig.extSuffix.equals(person.pinyin)) {
                        invitedPersons.add(person);
                    }
                }
            }

            // The adapter keeps this same list object, which is why removeSelectedPerson clears
            // and refills it instead of replacing it.
            contactAdapter.friendList = invitedPersons;
        }


        contactListView.setAdapter(contactAdapter);

        // 字母表相关
        alphabetView = (ImageView) findViewById(R.id.invite_local_contact_alphabet);
        alphabetView.setVisibility(View.GONE);
        alphabetToastView = (TextView) findViewById(R.id.invite_local_contact_alphabet_toast);
        alphabetToastView.setVisibility(View.GONE);

        // 搜索类
        searchHelper = new InviteSearchHelper(mActivity, null, searchEditText, InviteSearchHelper.TAG_CONTACT_EXT, fromLightApp);
        searchHelper.setGroupId(groupId);
        searchHelper.setMultiSelect(fromChatting);

        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(confirmClickListener);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        // The bottom selection bar appears in chatting or light-app mode and stays hidden
        // otherwise.
        bottomBarLayout.setVisibility(fromChatting ? View.VISIBLE : View.GONE);
        if (fromLightApp) {
            bottomBarLayout.setVisibility(View.VISIBLE);
        }
        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedListView.setAdapter(selectedAdapter);
        // Runs once at setup so the confirm button already reflects any preselected persons.
        refreshSelectedState();
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against a tap position beyond the list, which could otherwise throw when
                // the list has just shrunk.
                if (position < selectedPersons.size()) {
                    Person sp = selectedPersons.get(position);
                    if (sp != null) {
                        removeSelectedPerson(sp);
                    }
                }
            }
        });
    }

    private void setPermissionVisible(boolean isNoPermission) {
        // The permission prompt and the search box are shown one at a time; the alphabet image
        // stays hidden in both states.
        permissionView.setVisibility(isNoPermission ? View.VISIBLE : View.GONE);
        searchBoxView.setVisibility(isNoPermission ? View.GONE : View.VISIBLE);
        alphabetView.setVisibility(View.GONE);
    }

    /**
     * 按程序里的注册数据从server获得的开通信息过滤
     */
    private List<PhoneContact> filterMatchedContacts(List<PhoneContact> phoneContactList, List<PhoneStatus> statusList) {
        // Example: contacts A ("p1"), B ("p2") and C ("p3") with statuses [{p1, true}, {p2,
        // false}]. A gets the active sort key and is returned; B has an inactive status and C has
        // no status, so both are appended to nonAppContacts. Empty contacts return null without
        // side effects. Empty statuses send every contact to nonAppContacts and return null.
        List<PhoneContact> allMathed = null;

        final List<PhoneContact> allMathed2 = new ArrayList<PhoneContact>();
        if (phoneContactList == null || phoneContactList.size() == 0) {
            return null;
        }

        if (statusList == null || statusList.size() == 0) {
            nonAppContacts.addAll(phoneContactList);
            return null;
        }
        allMathed = allMathed2;

        boolean active = false;
        for (int i = 0; i < phoneContactList.size(); i++) {
            String number2Server = phoneContactList.get(i).getNumberFixed();
            active = false;
            for (int j = 0; j < statusList.size(); j++) {

                // Only the first status entry with the same phone string counts, and the break
                // stops the search there; contacts with no matching entry keep active false.
                if (statusList.get(j).phone.equals(number2Server)) {
                    if (statusList.get(j).status) {
                        phoneContactList.get(i).setSort_key(CursorUtils.getStringById(R.string.contact_user_active_cloudhub));
                        allMathed.add(phoneContactList.get(i));
                        active = true;
                    } else {
                        active = false;
                    }
                    break;
                }
            }
            if (!active) {
                nonAppContacts.add(phoneContactList.get(i));
            }
        }

        return allMathed;
    }

    private void searchContacts(final String keyword) {
        // Cancels the task for the previous keyword before starting a new one. Each callback keeps
        // its own searchResults and final keyword, so results from different keystrokes are not
        // mixed.
        RequestManager.getInstance().getExecutor().cancelTask(searchRequestId, true);
        searchRequestId = RequestManager.request(null, new RequestManager.RequestCallback() {

            private List<PhoneContact> searchResults = null;

            @Override
            public void success(Object result) {
                onSearchResult((String) result);
            }

            @Override
            public void fail(Object e, AbsException de) {
                onSearchRequestEnd((String) e, de);
            }

            @Override
            public void run(Object paramObject) throws AbsException {
                searchInBackground((String) paramObject);
            }

            public void onSearchRequestEnd(String result, AbsException paramDaoException) {

            }

            public void onSearchResult(String result) {
                // An empty result leaves the list empty and shows the helper's empty view for this
                // keyword; otherwise the matches replace the rows and the list scrolls to the top.
                displayedContacts.clear();
                // 如果没找到
                if (searchResults == null || searchResults.isEmpty()) {
                    searchHelper.updateEmptyView(keyword);
                } else {
                    searchHelper.hideEmptyView();
                    displayedContacts.addAll(searchResults);
                    contactListView.setSelection(0);
                }
                contactAdapter.notifyDataSetChanged();
            }

            public void searchInBackground(String result) throws AbsException {
                ContactSync sync = ContactSync.getInstance(mActivity);
                // Searches the loaded localContacts only, so the search only finds contacts once
                // loading has finished.
                searchResults = sync.filterContactsByKeyword(localContacts, keyword);
            }
        });
    }

    private void removeSelectedPerson(Person selectedPerson) {

        // The confirm button is updated here directly with the same text and enabled rules as
        // refreshSelectedState.
        if (selectedPersons.contains(selectedPerson)) {
            int index = selectedPersons.indexOf(selectedPerson);
            selectedPersons.remove(index);
        }

        if (selectedPersons.size() > 0) {
            confirmButton.setText(CursorUtils.getFormattedString(
                    R.string.personcontactselect_btn_text_with_size,
                    selectedPersons.size()));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(CursorUtils.getStringById(R.string.personcontactselect_default_btnText));
            confirmButton.setEnabled(false);
        }
        selectedAdapter.notifyDataSetChanged();

        // 按selectedPersons重新同步invitedPersons中的外部联系人
        invitedPersons.clear();
        if (selectedPersons != null && !selectedPersons.isEmpty()) {
            for (Person person : selectedPersons) {
                if (ServerConfig.extSuffix.equals(person.pinyin)) {
                    invitedPersons.add(person);
                }
            }
        }
        contactAdapter.notifyDataSetChanged();

    }

    // ////////////////////////////////////////////////////////////////////////
    //              方法部分
    // ////////////////////////////////////////////////////////////////////////
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        // The title bar's right button is hidden; selection is confirmed through the bottom bar
        // button.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(R.string.contact_add_extfriend);

        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In chatting mode the back button still returns the current selection with
                // RESULT_OK, but without the confirm extra that finishWithSelection adds.
                if (fromChatting) {
                    Intent data = new Intent();
                    SelectedPersonStore.getInstance().setObject(selectedPersons);
                    setResult(RESULT_OK, data);
                }

                finish();
            }
        });
        initTitleBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; every other result code goes to the superclass.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }else if(requestCode == 101) {
            if(fromLightApp) {
                // The store is emptied right after reading, so a later reader does not pick up
                // this handoff again; only the first returned person is added.
                ArrayList<Person> sps =(ArrayList<Person>) SelectedPersonStore.getInstance().getObject();
                SelectedPersonStore.getInstance().setObject(null);
                if(sps!=null && sps.size()>0){
                    Person sp = sps.get(0);
                    if(!invitedPersons.contains(sp))invitedPersons.add(sp);
                }
            }else{
                // Outside light-app mode, the person is rebuilt from the userid and phone extras
                // and given no name.
                String userId = data.getStringExtra("userid");
                String phone = data.getStringExtra("phone");
                final Person person = new Person();
                person.id = userId;
                person.defaultPhone = phone;
                person.pinyin = ServerConfig.extSuffix;
                if (!invitedPersons.contains(person)) {
                    invitedPersons.add(person);
                }
            }

            contactAdapter.notifyDataSetChanged();
            refreshSelectedState();
        }else if(requestCode == 5 && data !=null){
            PhoneContact contact = (PhoneContact) data.getSerializableExtra("EXTFRIEND_REMARK_PHONEPEOPLE");
            String userId = data.getStringExtra("extfriend_extid");
            String remarkName = data.getStringExtra("EXTFRIEND_REMARK_NAME");
            String remarkCompanyName = data.getStringExtra("EXTFRIEND_REMARK_COMPANY");

            if(contact!=null){
                // The contact is unpacked from the intent, so it is a separate instance;
                // updateInviteStatus matches it to the rows by map key.
                updateInviteStatus(contact, 2);

                if (fromLightApp) {
                    final Person person = new Person();
                    person.id = userId;
                    person.defaultPhone = contact.getNumberFixed();
                    person.name = contact.getName();
                    person.pinyin = ServerConfig.extSuffix;
                    // Blank remark fields are stored as empty strings.
                    person.remark_name = StringUtils2.isBlank(remarkName) ? "": remarkName;
                    person.remark_companyname = StringUtils2.isBlank(remarkCompanyName) ?"": remarkCompanyName;
                    if (!invitedPersons.contains(person)) {
                        invitedPersons.add(person);
                    }

                    contactAdapter.notifyDataSetChanged();
                    refreshSelectedState();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is used as the context by the callbacks and helpers set up below.
        mActivity = this;

        groupId = getIntent().getStringExtra("intent_extra_groupid");
        fromChatting = getIntent().getBooleanExtra("intent_extra_from_chatting", false);
        fromWhere = getIntent().getStringExtra(fromWhereKey);

        // Takes the list handed over by the caller and clears the store, so the handoff is used
        // once. A missing list becomes an empty one, because later code iterates selectedPersons
        // without checking for null.
        selectedPersons = (List<Person>) SelectedPersonStore.getInstance().getObject();
        SelectedPersonStore.getInstance().setObject(null);
        fromLightApp = getIntent().getBooleanExtra("intent_extra_from_lightapp", false);
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<Person>();
        }

        setContentView(R.layout.act_extrafriend_local_contact);
        initTitleBar(this);

        // initViews must run before loadLocalContacts, because loading calls setPermissionVisible,
        // which uses views looked up in initViews. It also needs selectedPersons and fromLightApp,
        // which are set above.
        initViews();
        initListTouchListener();
        loadLocalContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both ids are -1 if their task was never started.
        RequestManager.getInstance().getExecutor().cancelTask(allRequestId, true);
        RequestManager.getInstance().getExecutor().cancelTask(searchRequestId, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back in chatting mode returns the selection like the title bar's back button does, and
        // returns true to consume the key; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromChatting) {
            Intent data = new Intent();
            SelectedPersonStore.getInstance().setObject(selectedPersons);
            setResult(RESULT_OK, data);

            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Shows the device's phone contacts in an alphabet-indexed list, with a header of invite entries,
 * a search box and a bottom bar of selected people. After onCreateView wires the views and takes
 * any preselected people from SelectedPersonStore, onActivityCreated starts loadLocalContacts.
 * That call reads the local contacts on a background task, queries the server with them, lets
 * matchServerContacts copy matching server data onto each contact, and ends in showContactList.
 * shownContacts is the list the adapter draws and is refilled in place by loading, searching and
 * clearing the search; inviteStatusMap keeps invite states so rebuilt search results show them
 * too. The chosen people go back to the caller through SelectedPersonStore when the screen
 * finishes, and onDetach cancels the background tasks by their stored ids.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.domain.ContactDetail;
import com.melvenix.android.domain.NetworkUser;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.PhonePeopleDao;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.InviteWebImportActivity;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.adapter.InviteLocalContactAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.ui.view.SearchEmptyHelper;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ShareHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.RecentContactsRequest;
import com.galvonex.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地通信录联系人列表
 */
public class InviteLocalContactFragment extends KDBaseFragment{

    /**
     * The contacts list view; addInviteHeader puts the invite-entry header at its top, and
     * showContactList sets the adapter again each time the contacts change.
     */
    public IndexableListView contactListView;
    /**
     * inviteWayView is the inflated invite header; inviteWayBody is the part of it hidden while
     * the search box holds text and shown again when the box is empty.
     */
    View inviteWayView, inviteWayBody;

    private ImageView alphabetButton;
    private TextView alphabetToast;
    /**
     * Shows the no-result tip for a search key and hides it again; it is built with searchEdit, so
     * initSearchBox has to run first.
     */
    private SearchEmptyHelper alphabetSidebar;
    private EditText searchEdit;
    private TextView searchBtn;
    /** 搜索编辑框上面的清除按钮 */
    private ImageView searchClearButton;
    /** 没有通讯录权限界面 */
    private View permissionLayout;
    /** 包含编辑框、搜索按钮的布局 */
    private View searchBoxLayout;


    /**
     * Draws shownContacts; every change to the visible contacts clears and refills that same list
     * and then notifies this adapter.
     */
    private InviteLocalContactAdapter contactAdapter;
    /**
     * The list given to the adapter in onCreateView; after that the code only clears and refills
     * it and never assigns a new list.
     */
    private List<PhoneContact> shownContacts;
    /**
     * Every contact read from the phone; null until the loading task's run() has finished.
     * Searches filter it, matching updates its items, and an empty search key shows it again.
     */
    private List<PhoneContact> localContacts;
    private List<PhoneContact> allContacts;
    /**
     * Contact records returned by saveAndLoadContacts; they are the payload of
     * RecentContactsRequest and of sendContactsToServer once the server answers.
     */
    private List<ContactDetail> serverPhoneContacts;
    private boolean hasLoaded = false;

    private TextView confirmButton;
    private final int maxSelect = 3;

    /**
     * Maps each contact's getMapKey to the last contact whose status updateInviteStatus changed;
     * mergeInviteStatus copies those statuses onto search results.
     */
    private HashMap<String, PhoneContact> inviteStatusMap = new HashMap<String, PhoneContact>();

    private final String sortLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 本地通信录列表
     */
    private long contactRequestId = -1L;
    /**
     * 匹配服务端联系人
     */
    private int uploadRequestId = -1;
    /**
     * 搜索
     */
    private int searchRequestId = -1;
    private int extraRequestId = -1;
    /**
     * 是否是公司管理员
     */
    private boolean isAdmin = false;
    /**
     * 邀请链接的分享信息
     */
    private ShareInfo shareInfo = null;
    /**
     * Replaced in onCreateView from ClientConfig; a non-admin can use the invite entries only when
     * this is "1", so the default "0" sends non-admins to showNoPermissionTip.
     */
    private String inviteMode = "0";
    /**
     * Also replaced from ClientConfig; it is passed to sendInvite, to the tracking calls and to
     * the phone-number invite screen.
     */
    private String approveMode = "1";
    /**
     * Read from the "fromwhere" extra and is null when the intent lacks that extra; it is only
     * passed on to tracking and to the share settings.
     */
    private String fromWhere = "";
    /**
     * Created in onCreateView; shareInviteLink hands it the built share info.
     */
    private ShareHelper shareHelper = null;
    /**
     * 是否从创建流程过来
     */
    private boolean fromCreate = false;
    //是否从添加管理者过来
    private boolean fromDeptAddManager = false;

    /**
     * Together with fromDeptAddPeople it turns on the adapter's select mode, shows the bottom bar,
     * hides most invite rows and makes the phone invite return a person as a result.
     */
    private boolean fromSelectModel=false;

    /**
     * 已选中的同事
     */
    public List<Person> selectedContacts = new ArrayList<Person>();

    //添加管理者时选中的待邀请同事
    private List<Person> selectedPinyinContacts = new ArrayList<Person>();

    /**
     * Visible only in the two select modes; refreshBottomBar asks it to redraw after the count
     * changes.
     */
    private RelativeLayout bottomSelectLayout;
    private HorizontalListView selectedListView;
    /**
     * Shares the selectedContacts list object, so refreshBottomBar and removeSelected change that
     * list in place and then notify this adapter.
     */
    private SelectedPersonAdapter selectedAdapter;

    //部门管理员添加普通成员
    private boolean fromDeptAddPeople = false;

    /**
     * A result with this code replaces the selection with the list left in SelectedPersonStore and
     * may finish the screen.
     */
    private final int requestCodeConfirm = 111;
    /**
     * Request code of the phone-number invite started in select mode; its result adds the returned
     * Person to the selection.
     */
    private final int requestCodePhone = 110;

    /**
     * Help pages built on ServerConfig.host, opened in a web view by the two question buttons in
     * the invite header.
     */
    private final String wxHelpUrl = ServerConfig.host + "/operate/guide/wxadd.html";
    private final String phoneHelpUrl = ServerConfig.host + "/operate/guide/phoneadd.html";

    //设置intent里面，当邀请按钮为空的时候仍然使状态为可点击状态
    private boolean showBottomBtnWhenEmpty = false;

    /**
     * Loading starts here rather than in onCreate because loadLocalContacts calls
     * setPermissionVisible, which needs the views onCreateView found.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadLocalContacts();
    }

    /**
     * Cancels each background task this fragment may have started; a stored id is narrowed to int
     * for the executor, and an id still at -1 names no task started here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        com.melvenix.android.network.RequestManager.getInstance().getExecutor().cancelTask((int) contactRequestId, true);
        com.melvenix.android.network.RequestManager.getInstance().getExecutor().cancelTask(uploadRequestId, true);
        com.melvenix.android.network.RequestManager.getInstance().getExecutor().cancelTask(searchRequestId, true);
        com.melvenix.android.network.RequestManager.getInstance().getExecutor().cancelTask(extraRequestId, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The order of steps matters: the search box is set up before SearchEmptyHelper, which takes
     * searchEdit; the selection is read before the manager list is copied from it; isAdmin and
     * contactListView are set before addInviteHeader; and the header is added before setAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it.
        View view = inflater.inflate(R.layout.fag_invite_local_contact, container, false);

        // 初始化搜索框
        initSearchBox(view);

        //读取已经选中的同事（用来控制）
        readSelectedFromIntent();

        permissionLayout = view.findViewById(R.id.invite_local_contact_permission);
        contactListView = (IndexableListView) view.findViewById(R.id.invite_local_contact_listview);
        // Fast scroll uses the index letters that showContactList hands the adapter, and the
        // zero-height, null divider removes the lines between rows.
        contactListView.setFastScrollEnabled(true);
        contactListView.setDividerHeight(0);
        contactListView.setDivider(null);

        // Read once per view creation; it decides whether the web-import row shows, the top margin
        // of the permission panel and whether the invite entries open.
        isAdmin = CurrentUser.get().isAdmin();
        inviteMode = ClientConfig.getInstance().getInvitation();
        approveMode = ClientConfig.getInstance().getIsInviteApprove();
        fromWhere = mActivity.getIntent().getStringExtra("fromwhere");

        // 为了区分部门管理员列表选择管理员
        fromDeptAddManager = mActivity.getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_MANAGER", false);
        // These intent flags choose the screen mode: adding a department manager, adding people as
        // a department admin, or a generic select mode.
        fromDeptAddPeople = mActivity.getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
        fromSelectModel =  mActivity.getIntent().getBooleanExtra("intent_is_from_selectmodel", false);

        // 分享工具
        shareHelper = new ShareHelper(mActivity);

        // 邀请入口
        addInviteHeader();

        // The syncing flag is consumed once: it is cleared here so only the first fragment created
        // after the sync is treated as coming from the create flow.
        if (SessionConfig.isSyncing) {
            fromCreate = true;
            SessionConfig.isSyncing = false;
        }

        // Created before the adapter because the adapter is built around this list.
        shownContacts = new ArrayList<PhoneContact>();
        contactAdapter = new InviteLocalContactAdapter(mActivity, shownContacts);
        if(fromDeptAddPeople || fromSelectModel){
            contactAdapter.setSelectMode(true);
        }
        // The adapter reports each invite's progress here, and each report becomes a status
        // number: onInviting gives 1, onInviteSent gives 2 or 5, and onInviteFailed gives 3.
        contactAdapter.setInviteCallback(new InviteLocalContactAdapter.InviteCallback() {
            @Override
            public void onInviteSent(final PhoneContact contact, String personId, boolean isSendInviteSMS, ShareInfo shareInfo) {
                // The tracking call reads getResources, which needs the fragment to be attached,
                // so it is skipped after detach while the status update below still runs.
                if (isAdded()) {
                    TrackUtils.reportInviteSendNew(isAdmin, approveMode,
                            fromWhere, getResources().getString(R.string.invite_way_key_colleague));
                }
                // A missing share info is treated the same as a normal sent invite, status 2.
                if (shareInfo == null) {
                    updateInviteStatus(contact, 2);
                }
                else {
                    // Example: a share info with errorCode 5018 stores status 5 for the contact;
                    // any other code, such as 0, stores status 2.
                    if (shareInfo.errorCode == 5018) {
                        updateInviteStatus(contact, 5);
                    }
                    else {
                        updateInviteStatus(contact, 2);
                    }
                }

                //联系人
                Person selted = new Person();

                selted.wbUserId = personId;
                selted.name = contact.getName();
                selted.defaultPhone = contact.getNumberFixed();
                selted.status = 1;


                selectedContacts.add(selted);
                refreshBottomBar();
            }

            @Override
            public void onInviting(PhoneContact contact) {
                updateInviteStatus(contact, 1);
            }

            @Override
            public void onInviteFailed(PhoneContact contact) {
                updateInviteStatus(contact, 3);
            }
        });

        // 通过部门添加管理员时不显示邀请按钮
        if (!fromDeptAddManager) {
            // In manager mode the rows lose their invite buttons and the adapter's select and
            // unselect callbacks take their place.
            contactAdapter.setShowInviteButton(true);
        }else{
            contactAdapter.setShowInviteButton(false);
        }

        if (fromDeptAddManager) {
            // Managers picked here are marked by setting pinyin to ServerConfig.extSuffix;
            // refreshBottomBar and removeSelected use that mark to tell managers from the other
            // selected people.
            contactAdapter.deptManagerCallback = new InviteLocalContactAdapter.DeptManagerCallback() {
                @Override
                public void onSelect(PhoneContact p, String id) {
                    // 同事

                    Person person = new Person();
                    person.id = id;
                    person.defaultPhone = p.getNumberFixed();
                    person.name = p.getName();
                    person.pinyin = ServerConfig.extSuffix;
                    // Whether contains finds a duplicate depends on Person.equals, so the same
                    // contact picked twice may be stored twice.
                    if(!selectedPinyinContacts.contains(person)){
                        selectedPinyinContacts.add(person);
                    }

                    // The adapter draws selected states from selectedManagers, which is this same
                    // list, so notifying it is enough to redraw.
                    contactAdapter.notifyDataSetChanged();

                    refreshBottomBar();

                }

                @Override
                public void onUnselect(PhoneContact p, String id) {
                    for (Person person : selectedPinyinContacts) {
                        // A manager picked here is matched by id or by fixed phone number, and
                        // only entries marked with the extSuffix pinyin are removed; the loop
                        // breaks right after the removal, which keeps the for-each iterator from
                        // being used again.
                        if ((person.id.equals(id) || p.getNumberFixed().equals(person.defaultPhone)) && person.pinyin.equals(ServerConfig.extSuffix)  ) {
                            selectedPinyinContacts.remove(person);
                            break;
                        }
                    }
                    contactAdapter.notifyDataSetChanged();

                    refreshBottomBar();
                }
            };

            // Managers already chosen before this screen opened are carried over by their
            // extSuffix mark, and the adapter shares this same list to draw their selected state.
            selectedPinyinContacts = new ArrayList<Person>();
            if(selectedContacts!=null && !selectedContacts.isEmpty()){
                for(Person pp : selectedContacts){
                    if(ServerConfig.extSuffix.equals(pp.pinyin)){
                        selectedPinyinContacts.add(pp);
                    }
                }
            }
            contactAdapter.selectedManagers=selectedPinyinContacts;
        }
        // The adapter is set only after the header was added; showContactList sets it again later.
        contactListView.setAdapter(contactAdapter);

        alphabetButton = (ImageView) view.findViewById(R.id.invite_local_contact_alphabet);
        alphabetToast = (TextView) view.findViewById(R.id.invite_local_contact_alphabet_toast);
        // The alphabet toast starts hidden, and setPermissionVisible later hides the alphabet
        // button as well.
        alphabetToast.setVisibility(View.GONE);

        // Needs inviteWayView from addInviteHeader and contactListView, both set above.
        bindInviteListeners();
        alphabetSidebar = new SearchEmptyHelper(mActivity, view, searchEdit, SearchEmptyHelper.MODE_LOCAL_CONTACT, false);

        // Confirm starts disabled; refreshBottomBar below enables it when people are already
        // selected or when the caller asked for it to stay clickable while empty.
        confirmButton = (TextView) view.findViewById(R.id.confirm_btn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        // 管理员选择界面
        confirmButton.setOnClickListener(confirmClickListener);

        bottomSelectLayout = (RelativeLayout)view.findViewById(R.id.person_select_bottom_layout);
        // The bottom bar appears only in the two select modes; in other modes the selection is
        // kept but not shown.
        bottomSelectLayout.setVisibility(fromDeptAddPeople || fromSelectModel ?  View.VISIBLE : View.GONE);


        selectedListView = ((HorizontalListView) view.findViewById(R.id.hlv_selected_person));
        selectedAdapter = new SelectedPersonAdapter(getActivity(),selectedContacts);
        selectedListView.setAdapter(selectedAdapter);

        // First refresh; example: two preselected people give the confirm label formatted with 2
        // and an enabled button.
        refreshBottomBar();


        //底部选中的人
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < selectedContacts.size()) {
                    Person person = selectedContacts.get(position);
                    if (person != null) {
                        removeSelected(person);
                    }
                }
            }
        });

        return view;
    }


    //初始化搜索框
    private void initSearchBox(View view){

        // searchBoxLayout is hidden whenever the permission panel is shown, so there is no search
        // without readable contacts.
        searchBoxLayout = view.findViewById(R.id.invite_local_contact_searchbox);
        searchEdit = (EditText) view.findViewById(R.id.txtSearchedit);
        searchBtn = (TextView)view.findViewById(R.id.searchBtn);
        // The search button stays hidden because the search runs as the text changes.
        searchBtn.setVisibility(View.GONE);

        searchEdit.setHint(R.string.contact_search_mobile_contact);
        searchClearButton = (ImageView) view.findViewById(R.id.search_header_clear);
        // onTextChanged toggles the clear button and the invite header body, while
        // afterTextChanged chooses between restoring the full list and starting a search.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = searchEdit.getText().toString();

                // getText never returns null here, so only the length decides whether the invite
                // entries are hidden.
                if (text != null && text.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                    inviteWayBody.setVisibility(View.GONE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                    // Clearing the text also removes any no-result tip left by the last search.
                    alphabetSidebar.hideTip();
                    inviteWayBody.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Trimming makes a key of only spaces count as empty; example: "  ab " searches
                // for "ab" and "   " restores the full list.
                String key = text.toString().trim();

                // The adapter receives every key, including an empty one, before the list below
                // changes.
                contactAdapter.setSearchKey(key);

                // An empty key restores the full local list directly instead of starting a search
                // task.
                if (StringUtils2.isEmpty(key)) {

                    // While loading has not finished, localContacts is null and clearing the
                    // search leaves the shown list as it is.
                    if (localContacts != null) {
                        shownContacts.clear();
                        shownContacts.addAll(localContacts);
                        contactAdapter.notifyDataSetChanged();
                        contactListView.setSelection(0);
                    }

                } else {
                    searchContacts(key);
                }
            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which hides the clear button and restores
                // the full list.
                searchEdit.setText("");
            }
        });
    }

    /**
     * 加载本地通讯录列表
     */
    private void loadLocalContacts() {

        // The permission panel is shown when no contacts can be read; showContactList hides it
        // again once any contact is displayed.
        setPermissionVisible(!ContactSync.getInstance(mActivity).hasContacts(mActivity));
        // The loading dialog shown here is dismissed by showContactList on the result paths or by
        // fail().
        LoadingDialogHelper.getInstance().showDialog(mActivity, "");
        // The loading work runs off the UI thread in run(); success and fail are the UI-side
        // callbacks that dismiss the loading dialog.
        contactRequestId = com.melvenix.android.network.RequestManager.request(null, new com.melvenix.android.network.RequestManager.RequestCallback<String>() {

            // Set in run() on the background thread and read in success(), after run() has
            // returned.
            private NetworkResponse2<List<NetworkUser>> networkResponse;

            @Override
            public void run(String param) throws AbsException {
                //本地所有的联系人都存储到通讯录
                localContacts = ContactSync.getInstance(mActivity).queryContactsByKeyword(mActivity, null, true);
                ContactSync.saveContacts(localContacts);
                serverPhoneContacts = ContactSync.getInstance(mActivity).saveAndLoadContacts(mActivity, localContacts);

                // This request is executed synchronously below, so its result is handled in
                // success() through networkResponse; the callbacks here may also fire, which can
                // cause the server contacts to be sent and matched twice.
                RecentContactsRequest recentContactsRequest = new RecentContactsRequest(serverPhoneContacts, new NetworkResponse2.RequestCallback<List<NetworkUser>>() {
                    @Override
                    protected void onError(NetworkException networkException) {
                        //异常不报错
                        showContactList(localContacts);
                    }

                    @Override
                    protected void onSuccess(List<NetworkUser> serverUsers) {
                        ContactSync.getInstance(mActivity).sendContactsToServer(mActivity, serverPhoneContacts);
                        matchServerContacts(serverUsers);
                    }
                });

                // executeSync blocks this background task until the server answers, so success()
                // sees the response.
                networkResponse = RequestManager.getInstance().executeSync(recentContactsRequest);
            }

            @Override
            public void success(String key) {

                // A null response means run() did not finish, and then the loading dialog stays
                // until showContactList or fail dismisses it.
                if (networkResponse != null) {
                    if (networkResponse.isSuccess()) {

                        // The contacts are sent to the server before matching, and the server's
                        // user list then goes to matchServerContacts.
                        ContactSync.getInstance(mActivity).sendContactsToServer(mActivity, serverPhoneContacts);
                        matchServerContacts(networkResponse.getResult());

                    }else{

                        //不报异常显示联系人，只是手机号没状态
                        showContactList(localContacts);

                    }
                }

            }

            @Override
            public void fail(String key, AbsException exp) {

                // On failure only the dialog is dismissed; the list stays empty and the permission
                // panel keeps the state loadLocalContacts gave it.
                LoadingDialogHelper.getInstance().dismissDialog();

            }

        });
    }

    /**
     * Rebuilds the selection order, then updates the chip list and the confirm button's label and
     * enabled state from the count.
     */
    private void refreshBottomBar(){

        // Nothing is changed once the activity is finishing, so no view of a closing screen is
        // touched.
        if(ActivityUtils.isActivityFinishing(mActivity)){
            return;
        }

        // selectedContacts is rebuilt as normal people first, then every extSuffix-marked manager,
        // so managers always appear at the end of the bottom bar and are never doubled.
        List<Person> temp = new ArrayList<Person>();
        for(Person ppp : selectedContacts){
            if(!ServerConfig.extSuffix.equals(ppp.pinyin)){
                temp.add(ppp);
            }
        }

        if(selectedContacts!=null){
            selectedContacts.clear();
            selectedContacts.addAll(temp);
        }

        if(selectedPinyinContacts!=null && !selectedPinyinContacts.isEmpty()){
            selectedContacts.addAll(selectedPinyinContacts);
        }

        // selectedAdapter shares selectedContacts, so this redraws the chips in the order just
        // built.
        selectedAdapter.notifyDataSetChanged();

        // Example: three selected people give the confirm text formatted with 3 and an enabled
        // button; zero gives the plain confirm text and a disabled one.
        if (selectedContacts.size() > 0) {
            //设置底部布局
            if("bottom_right".equals("bottom_right")){
                confirmButton
                        .setText(mActivity.getString(
                                R.string.personcontactselect_btn_text_with_size_confirm,
                                selectedContacts.size()));
                confirmButton.setEnabled(true);
            }

            // Asks the bottom bar to redraw after its label and count changed.
            bottomSelectLayout.postInvalidate();
        } else {

            if("bottom_right".equals("bottom_right")){
                confirmButton.setText(mActivity.getString(R.string.confirm));
                confirmButton.setEnabled(false);
            }
        }

        // When the caller asked for it, confirm stays clickable even with nothing selected.
        if(showBottomBtnWhenEmpty){
            confirmButton.setEnabled(true);
        }

    }

    /**
     * Manager mode and the select modes each hide the chat-link, web-import and QR rows with their
     * dividers; listeners are still set on every row, hidden or not.
     */
    private void bindInviteListeners() {

        inviteWayView.findViewById(R.id.ll_qrcode_invite).setOnClickListener(inviteClickListener);

        if (fromDeptAddManager) {
            inviteWayView.findViewById(R.id.invite_item_wechat).setVisibility(View.GONE);
            inviteWayView.findViewById(R.id.invite_item_webimport).setVisibility(View.GONE);
            inviteWayView.findViewById(R.id.invite_item_webimport_diver).setVisibility(View.GONE);
            inviteWayView.findViewById(R.id.ll_qrcode_invite).setVisibility(View.GONE);
            inviteWayView.findViewById(R.id.iv_qr_code_line).setVisibility(View.GONE);
        }

        if(fromDeptAddPeople || fromSelectModel){
            inviteWayView.findViewById(R.id.invite_item_wechat).setVisibility(View.GONE);
            inviteWayView.findViewById(R.id.invite_item_webimport).setVisibility(View.GONE);
            inviteWayView.findViewById(R.id.invite_item_webimport_diver).setVisibility(View.GONE);
            inviteWayView.findViewById(R.id.ll_qrcode_invite).setVisibility(View.GONE);
            inviteWayView.findViewById(R.id.iv_qr_code_line).setVisibility(View.GONE);
        }

        inviteWayView.findViewById(R.id.invite_item_wechat).setOnClickListener(inviteClickListener);
        inviteWayView.findViewById(R.id.invite_item_mobile).setOnClickListener(inviteClickListener);
        inviteWayView.findViewById(R.id.invite_item_webimport).setOnClickListener(inviteClickListener);
        inviteWayView.findViewById(R.id.invite_btn_wx_question).setOnClickListener(inviteClickListener);
        inviteWayView.findViewById(R.id.invite_btn_phone_question).setOnClickListener(inviteClickListener);

        // Touching the list hides the keyboard; returning false lets the list still scroll and
        // handle taps.
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ActivityUtils.hideKeyboard(mActivity);
                return false;
            }
        });
    }

    /**
     * Takes the preselected people from SelectedPersonStore rather than the intent, and clears the
     * store so a later screen does not read the same list.
     */
    private void readSelectedFromIntent(){

        //从intent里读取已经选好的联系人
        selectedContacts = (List<Person>) SelectedPersonStore.getInstance().getObject();
        SelectedPersonStore.getInstance().setObject(null);

        // Must run before the first refreshBottomBar, which reads this flag.
        showBottomBtnWhenEmpty = getActivity().getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);

        // With nothing stored the selection starts as an empty list, so later code can add to it
        // without a null check.
        if(selectedContacts == null){
            selectedContacts = new ArrayList<Person>();
        }

    }


    /** 邀请入口 */
    private void addInviteHeader() {
        // Called from onCreateView after contactListView is found, because it adds itself as a
        // list header; calling it earlier would dereference a null list view.
        inviteWayView = LayoutInflater.from(mActivity).inflate(R.layout.act_invite_way_other, null);
        // inviteWayBody is the part the search watcher hides while text is typed.
        inviteWayBody = (LinearLayout) inviteWayView.findViewById(R.id.ll_invite_way_other_body);
        // isAdmin must already be read from CurrentUser before this runs, otherwise the web-import
        // row would be hidden for every user.
        inviteWayView.findViewById(R.id.invite_item_webimport).setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        inviteWayView.findViewById(R.id.invite_item_webimport_diver).setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        // The header is added before setAdapter runs later in onCreateView; on older ListView
        // versions adding a header after an adapter is set throws, so this call must stay ahead of
        // setAdapter.
        contactListView.addHeaderView(inviteWayView, null, false);
    }

    /**
     * Shown by each invite entry when a non-admin opens it and inviteMode is not "1".
     */
    private void showNoPermissionTip() {
        IntentHelper.showNotInCompanyDialog(mActivity);
    }

    /** 邀请好友加入 */
    private void openPhoneInvite() {
        // The bound phone number; an empty value means none is bound, which the normal path
        // requires before inviting by phone.
        final String code = UserPrefs.getBindPhone();

        // In the select modes the phone-number screen is opened for a result and no bound phone is
        // required; onActivityResult adds the Person it returns.
        if(fromDeptAddPeople || fromSelectModel){
            Intent intent = new Intent();
            intent.setClass(mActivity, InvitesPhoneNumberActivity.class);
            intent.putExtra("key_isinvitation_approve", approveMode);
            intent.putExtra("BUNDLE_FROMCREATE", fromCreate);
            intent.putExtra("IS_FROM_DEPT_ADD_PEOPLE", true);
            intent.putExtra("fromwhere", fromWhere);

            startActivityForResult(intent, requestCodePhone);
            mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }else{
            // Outside the select modes an empty bound phone leads to the bind dialog instead of
            // the invite screen.
            if (TextUtils.isEmpty(code)) {
                // 弹出绑定手机信息框
                showBindPhoneDialog();
            } else {
                Intent intent = new Intent();
                intent.setClass(mActivity, InvitesPhoneNumberActivity.class);
                intent.putExtra("key_isinvitation_approve", approveMode);
                intent.putExtra("BUNDLE_FROMCREATE", fromCreate);
                intent.putExtra("is_show_bottom_btn_selected_empty", showBottomBtnWhenEmpty);

                // Started without a result, so people invited there do not join this screen's
                // selection.
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }

    }

    /**
     * Only the right-now button has a listener, and it opens the bind screen with request code
     * 108; that code matches neither branch in onActivityResult, so a result from it only
     * refreshes the bottom bar.
     */
    public void showBindPhoneDialog() {

        String title = getString(R.string.personcontatselect_bindphone_title);
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(mActivity, getString(R.string.personcontactselect_bindphone), title,
                getString(R.string.personcontactselect_bindphone_later), null,
                getString(R.string.personcontactselect_bindphone_right_now),
                new DialogUtils.DialogClickListener() {

                    @Override
                    public void onButtonClick(View view) {
                        Intent intent = new Intent(mActivity, MobileBindInputActivity.class);
                        startActivityForResult(intent, 108);
                    }

                });
    }

    /** 根据当前邀请状态修改对应联系人UI **/
    private void updateInviteStatus(PhoneContact contact, int status) {
        contact.inviteStauts = status;
        // The map keeps the status across searches, since search results are rebuilt from the
        // contact source and merged through mergeInviteStatus.
        inviteStatusMap.put(contact.getMapKey(), contact);

        // The same contact may exist as separate objects in shownContacts and localContacts, so
        // both lists are updated by key.
        for (PhoneContact shownItem : shownContacts) {
            if (shownItem.getMapKey().equals(contact.getMapKey())) {
                shownItem.inviteStauts = status;
            }
        }
        contactAdapter.notifyDataSetChanged();

        if (localContacts != null) {
            for (PhoneContact localItem : localContacts) {
                if (localItem.getMapKey().equals(contact.getMapKey())) {
                    localItem.inviteStauts = status;
                }
            }
        }

        // The status is also written to storage through the DAO, and each call makes a new DAO.
        PhonePeopleDao phonePeopleDao = new PhonePeopleDao(mActivity);
        phonePeopleDao.updateInviteStatus(contact);

    }

    /**
     * Copies server data onto local contacts that share a phone number, on a background task, and
     * shows the result.
     */
    private void matchServerContacts(final List<NetworkUser> matchUsers) {

        // Any earlier matching task is cancelled first so an older result cannot overwrite the
        // list shown by a newer one.
        com.melvenix.android.network.RequestManager.getInstance().getExecutor().cancelTask(uploadRequestId, true);

        // With no server users nothing can match, so the local list is shown unchanged.
        if (matchUsers == null || matchUsers.isEmpty()) {

            showContactList(localContacts);

        } else {
            uploadRequestId = com.melvenix.android.network.RequestManager.request(null, new com.melvenix.android.network.RequestManager.RequestCallback<String>() {
                private List<PhoneContact> matchedContacts = null;
                // Built when this callback object is created, on the calling thread, and used from
                // run() in the background.
                PhonePeopleDao phonePeopleDao = new PhonePeopleDao(mActivity);

                @Override
                public void run(String param) throws AbsException {
                    // Contacts are matched by their fixed phone number; every local contact is
                    // kept whether or not a server user matched it.
                    if (localContacts != null) {

                        //匹配通讯录
                        matchedContacts = new ArrayList<PhoneContact>();

                        // Every local contact is compared with every server user; example: 500
                        // contacts and 200 users give 100000 comparisons.
                        for (PhoneContact c : localContacts) {
                            for (NetworkUser su : matchUsers) {

                                // A contact that matches several server users is updated by each
                                // in turn, so the last match's data stays.
                                if (su.phone != null && su.phone.equals(c.getNumberFixed())) {

                                    //把匹配到的后台联系人值赋值到通讯录联系人实体类
                                    c.initFromServerUser(su);

                                    // A server user who has joined or applied counts as invited,
                                    // status 2, and that state is saved through the DAO.
                                    if ("JOINED".equals(su.unstatus) || "APPLYED".equals(su.unstatus)) {
                                        c.inviteStauts = 2;
                                        phonePeopleDao.updateInviteStatus(c);
                                    }
                                }

                            }

                            matchedContacts.add(c);
                        }

                    }

                }

                @Override
                public void success(String key) {
                    // If localContacts was null when run() started, matchedContacts stays null and
                    // showContactList shows an empty list.
                    List<PhoneContact> bubbles = matchedContacts;

                    // The shown list holds the same contact objects as localContacts, now carrying
                    // the server data.
                    showContactList(bubbles);

                }

                @Override
                public void fail(String key, AbsException exp) {
                    // On failure the local list is shown without server data.
                    showContactList(localContacts);
                }

            });
        }
    }


    /**
     * 把已记录的邀请状态合并到联系人
     */
    private List<PhoneContact> mergeInviteStatus(List<PhoneContact> contacts) {
        // Returns null for null input and the same list object when no invite status is recorded;
        // otherwise it returns a new list whose items are the same contact objects with status
        // copied in.
        List<PhoneContact> result = null;

        if (contacts == null) {
            result = null;
        }
        else {
            if (inviteStatusMap == null || inviteStatusMap.isEmpty()) {
                result = contacts;
            }
            else {
                result = new ArrayList<PhoneContact>();
                for (PhoneContact c : contacts) {
                    if (c != null) {
                        // Entries are keyed by getMapKey, so any contact with the same key gets
                        // the status last recorded through updateInviteStatus.
                        PhoneContact stauts = inviteStatusMap.get(c.getMapKey());
                        if (stauts != null) {
                            c.inviteStauts = stauts.inviteStauts;
                        }
                    }
                    // Null items are kept in the result so its size matches the input.
                    result.add(c);
                }
            }
        }

        return result;
    }

    /** 显示联系人列表 */
    private void showContactList(List<PhoneContact> list) {
        LoadingDialogHelper.getInstance().dismissDialog();

        shownContacts.clear();
        if(list!=null){
            shownContacts.addAll(list);
        }


        // The index string keeps the order in which sort keys first appear, so contacts are
        // expected to be sorted already; a key with several letters contributes only its first
        // character, for example "ZH" gives "Z".
        String indexLetters = buildIndexLetters(shownContacts);
        contactAdapter.setIndexLetters(indexLetters);
        // The adapter is set again so the list view reads the new index letters.
        contactListView.setAdapter(contactAdapter);
        // The list scrolls back to the top after each refill.
        contactListView.setSelection(0);


        // The permission panel is hidden only when something is shown; an empty list leaves it as
        // it was.
        if (!shownContacts.isEmpty()) {
            setPermissionVisible(false);
        }
    }

    /**
     * Example: sort keys "A", "A", "B", "ZH", "#" become the list A, B, ZH, # and the string
     * "ABZ#"; blank keys are skipped and an empty list gives "".
     */
    private String buildIndexLetters(List<PhoneContact> contacts) {

        StringBuilder result = new StringBuilder();

        if (contacts != null && contacts.size() > 0) {
            // 所有拼音首字母列表
            ArrayList<String> l = new ArrayList<String>();
            for (int i = 0; i < contacts.size(); i++) {
                if (!StringUtils2.isBlank(contacts.get(i).getSort_key())) {
                    if (!l.contains(contacts.get(i).getSort_key())) {
                        l.add(contacts.get(i).getSort_key());
                    }

                }
            }

            if (!l.isEmpty()) {

                for (int i = 0; i < l.size(); i++) {

                    if (StringUtils2.hasMultiLetters(l.get(i))) {
                        result.append(l.get(i).substring(0, 1));
                    } else {
                        result.append(l.get(i));
                    }

                }
            }
        }

        return result.toString();
    }

    /**
     * Keeps the info in shareInfo so later taps reuse it; a null info does nothing.
     */
    private void shareInviteLink(ShareInfo info) {
        shareInfo = info;
        if (shareInfo != null) {
            ShareInfo2 wbShareInfo = new ShareInfo2();
            // Without a title the share uses a text built from the current user's name, company
            // name and job title; without a description it uses a fixed text.
            wbShareInfo.shareTitle = TextUtils.isEmpty(info.title) ?
                    getResources().getString(R.string.invite_link_friend, CurrentUser.get().name,
                            CurrentUser.get().getCurrentCompanyName(), CurrentUser.get().jobTitle)
                    : info.title;
            wbShareInfo.shareUrl = info.url;
            wbShareInfo.shareContent = TextUtils.isEmpty(info.description) ? getString(R.string.invite_share_wx_content)
                    : info.description;
            wbShareInfo.shareType = 3;
            wbShareInfo.shareStatisticsType = 3;
            wbShareInfo.shareStatisticsTraceTag = "invite_open";
            wbShareInfo.shareTarget = 2;
            // The icon is the current user's photo URL with a 180 size spec appended by
            // ImageLoader.
            wbShareInfo.shareIconUrl = ImageLoader.appendSpec(CurrentUser.get().photoUrl, 180);
            // fromWhere is stored before sharing so the share result can be tracked against it.
            AppSettings.setWeChatShareFromWhere(fromWhere);
            shareHelper.share(wbShareInfo);
        }
    }

    /** 没有通讯录权限时显示权限提示 */
    private void setPermissionVisible(boolean isVisible) {
        // 没有手机联系人通讯录权限
        if (isVisible) {
            if (isAdmin) {
                FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // The top margin moves the permission panel below the invite header, which is
                // taller for admins because the web-import row is shown; 110 dp for admins, 90 dp
                // otherwise.
                para.setMargins(0, DensityUtils.dipToPx(mActivity, 110.0F), 0, 0);
                permissionLayout.setLayoutParams(para);
            } else {
                FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                para.setMargins(0, DensityUtils.dipToPx(mActivity, 90.0F), 0, 0);
                permissionLayout.setLayoutParams(para);
            }
        }
        // The search box and the permission panel always show opposite each other.
        permissionLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        searchBoxLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        alphabetButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        // The alphabet button always ends up hidden; the line above has no lasting effect.
        alphabetButton.setVisibility(View.GONE);
    }

    /**
     * Filters the local contacts on a background task and replaces the shown list with the
     * matches.
     */
    private void searchContacts(final String key) {
        // Each new keystroke cancels the search still running so results cannot arrive out of
        // order.
        com.melvenix.android.network.RequestManager.getInstance().getExecutor().cancelTask(searchRequestId, true);

        searchRequestId = com.melvenix.android.network.RequestManager.request(null, new com.melvenix.android.network.RequestManager.RequestCallback<String>() {
            private List<PhoneContact> matchedLocal = null;
            private List<PhoneContact> matchedAll = null;

            @Override
            public void run(String param) throws AbsException {
                // Statuses recorded by updateInviteStatus are merged in, so an invited contact
                // keeps its state in the results.
                matchedLocal = mergeInviteStatus(ContactSync.getInstance(mActivity).filterContactsByKeyword(localContacts, key));
                // allContacts is never assigned in this class, so matchedAll is whatever the
                // filter returns for null and is not shown.
                matchedAll = mergeInviteStatus(ContactSync.getInstance(mActivity).filterByKeyword(allContacts, key, false));

            }

            @Override
            public void success(String param) {
                // 先显示本地搜索匹配列表
                shownContacts.clear();
                // Only matches from the local contacts are shown; an empty result shows the
                // no-result tip for the key.
                if (matchedLocal == null || matchedLocal.isEmpty()) {
                    // An empty result clears the shown list and shows the no-result tip for the
                    // key.
                    alphabetSidebar.showNoResult(key);
                } else {
                    alphabetSidebar.hideTip();
                    shownContacts.addAll(matchedLocal);
                    contactListView.setSelection(0);
                }
                // Notified in both cases so the list redraws the cleared or refilled rows.
                contactAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(String param, AbsException exp) {
                // 搜索失败不显示消息
            }

        });
    }

    private void requestInviteLink(int resId) {
        // The share info from the first fetch is reused, so the invite link is requested at most
        // once while this fragment exists.
        if (shareInfo != null) {
            shareInviteLink(shareInfo);
        } else {
            getInviteLink();
        }
    }

    /**
     * Shows a waiting dialog and asks for an invite link with approveMode and the fixed value "5";
     * success shares it, and an error message dismisses the dialog and shows the message as a
     * toast.
     */
    private void getInviteLink() {
        LoadingDialogHelper.getInstance().showMessage(mActivity, getString(R.string.please_waiting), true, false);
        AccountChecks.getInstance().sendInvite(
                approveMode,
                "5",
                new AccountChecks.InviteCallback() {

                    @Override
                    public void onSuccess3(ShareInfo info) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        shareInviteLink(info);
                    }

                    @Override
                    public void onFailure(String groupId, String shareId) {

                    }

                    @Override
                    public void onErrorMessage(String msg) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        ToastUtils.showShortToast(mActivity, msg);
                    }
                });
    }

    /**
     * Finishes with the selection, then reports the tap; finish only schedules the close, so the
     * tracking calls still run.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithResult(true);

            TrackUtils.reportSimple("contact_mem_add_confirm");
            TrackUtils.reportWithLabel("contact_mem_add_tap", "推荐同事");
        }

    };

    /**
     * One listener serves every header row and branches on the view id; each invite entry first
     * checks that the user is an admin or that inviteMode is "1".
     */
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 微信
                case R.id.invite_item_wechat:
                    TrackUtils.reportWithLabel("invite_item_click", getResources().getString(R.string.invite_item_click_weichat));

                    if (!isAdmin && !"1".equals(inviteMode)) {
                        showNoPermissionTip();
                    } else {
                        AppSettings.setColleaguesWx(true);
                        // Marks that this share comes from the colleague invite before getting or
                        // reusing the link.
                        requestInviteLink(R.id.invite_item_wechat);
                        TrackUtils.reportInviteOpen(isAdmin, approveMode, fromWhere, "微信");
                        AnalyticsHelper.logEvent("invite_colleague_wechat_invite");
                    }
                    break;
                // 微信邀请的帮助
                case R.id.invite_btn_wx_question:
                    ActivityUtils.openNewsWebView(mActivity, wxHelpUrl, getResources().getString(R.string.invite_item_wechat));
                    break;
                // 手机通信录
                case R.id.invite_item_mobile:
                    TrackUtils.reportWithLabel("invite_item_click", getResources().getString(R.string.invite_item_click_phone));

                    if (!isAdmin && !"1".equals(inviteMode)) {
                        showNoPermissionTip();
                    } else {
                        openPhoneInvite();
                        TrackUtils.reportInviteOpen(isAdmin, approveMode, fromWhere, "手机号");
                    }
                    break;
                case R.id.invite_btn_phone_question:
                    ActivityUtils.openNewsWebView(mActivity, phoneHelpUrl,getResources().getString(R.string.invite_item_click_phone));
                    break;
                // 二维码
                case R.id.ll_qrcode_invite:
                    // The QR entry reports its tap before the permission check, so denied taps are
                    // tracked as well.
                    TrackUtils.reportInviteSendNew(isAdmin, approveMode, fromWhere, getResources().getString(R.string.invite_item_click_qrcode));
                    TrackUtils.reportWithLabel("invite_item_click", getResources().getString(R.string.invite_item_click_qrcode));
                    AnalyticsHelper.logEvent("invite_colleague_QR_code_invite");
                    if (!isAdmin && !"1".equals(inviteMode)) {
                        showNoPermissionTip();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, GroupQRCodeActivity.class);
                        intent.putExtra("intent_is_from_invite_qrcode", true);
                        startActivity(intent);
                    }
                    break;
                // 导入联系人
                case R.id.invite_item_webimport:

                    TrackUtils.reportWithLabel("invite_item_click", getResources().getString(R.string.invite_item_click_web));

                    if (!isAdmin && !"1".equals(inviteMode)) {
                        showNoPermissionTip();
                    } else {
                        startActivity(new Intent(mActivity, InviteWebImportActivity.class));
                        TrackUtils.reportInviteOpen(isAdmin, approveMode, fromWhere, "网页版批量");
                    }
                    break;
            }

        }
    };

    /**
     * 把点击的同事从已选列表中移除
     */
    private void removeSelected(Person person) {
        // Removal uses Person.equals; the manager list is then rebuilt from what remains so the
        // adapter stays in step with the bottom bar.
        if (selectedContacts.contains(person)) {
            int index = selectedContacts.indexOf(person);
            selectedContacts.remove(index);
        }

        // Updates the confirm button the same way refreshBottomBar does, for the count left after
        // the removal.
        if (selectedContacts.size() > 0) {
            confirmButton
                    .setText(getString(
                            R.string.personcontactselect_btn_text_with_size_confirm,
                            selectedContacts.size()));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(getString(R.string.confirm));
            confirmButton.setEnabled(false);
        }

        selectedAdapter.notifyDataSetChanged();

        // The manager list is cleared and refilled in place, because the adapter may hold this
        // same list object.
        selectedPinyinContacts.clear();

        if(selectedContacts!=null && !selectedContacts.isEmpty()){
            for(Person pp : selectedContacts){
                if(ServerConfig.extSuffix.equals(pp.pinyin)){
                    selectedPinyinContacts.add(pp);
                }
            }
        }

        // When the caller asked for it, confirm stays clickable even after the last person is
        // removed.
        if(showBottomBtnWhenEmpty){
            confirmButton.setEnabled(true);
        }

        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Back returns the current selection as a successful result, through the shared store rather
     * than the intent.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The intent carries no data; the caller reads the selection from SelectedPersonStore, and
        // the method always returns true.
        Intent data = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedContacts);

        getActivity().setResult(getActivity().RESULT_OK,data);

        //返回按钮返回已经选择的联系人
        getActivity().finish();

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data intent is ignored entirely, including the bind-phone result with
        // request code 108.
        if (data != null) {

            if (requestCode == requestCodePhone) {
                //添加手机号
                Person person = (Person) data.getSerializableExtra("intent_selected_from");
                if (person != null) {
                    selectedContacts.add(person);
                }

            } else if (requestCode == requestCodeConfirm) {
                //确定
                boolean result = data.getBooleanExtra("Finish", false);

                List<Person> list = new ArrayList<Person>();
                List<Person> temp = (List<Person>) SelectedPersonStore.getInstance().getObject();
                if(temp!=null){
                    list.addAll(temp);
                }

                // The selection is replaced only when the confirm screen left a list in the store;
                // otherwise the current one is kept.
                if(temp!=null){
                    selectedContacts.clear();
                    selectedContacts.addAll(list);
                }

                // The store is cleared after reading so the list is not read a second time.
                SelectedPersonStore.getInstance().setObject(null);

                // Passing true closes this screen and returns the new selection at once.
                if(result){
                    finishWithResult(result);
                }

            }

            // Both branches end with a redraw, and refreshBottomBar moves managers to the end of
            // the selection.
            selectedAdapter.notifyDataSetChanged();
            refreshBottomBar();
        }

    }

    /**
     *
     * @param doFinish 是否关闭当前Activity
     */
    private void finishWithResult(boolean doFinish){

        // The selection travels through SelectedPersonStore, while the intent only carries the
        // confirm and finish flags.
        Intent singleGroup = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedContacts);

        singleGroup.putExtra("intent_is_confirm_to_end", true);
        singleGroup.putExtra("Finish", doFinish);

        // RESULT_OK is returned in every case; the Finish extra tells the caller whether to close
        // as well.
        getActivity().setResult(getActivity().RESULT_OK,singleGroup);

       getActivity().finish();
    }


}

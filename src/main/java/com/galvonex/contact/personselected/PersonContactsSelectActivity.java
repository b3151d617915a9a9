/*
 * Lets the user pick people from the contact list, from a header of entry rows, or from a search,
 * and passes picks and confirmations to a PersonSelectView controller that calls back through
 * PersonListView to update lists, buttons and dialogs. onCreate reads intent extras, builds views,
 * then data and adapters, then the controller, and only then binds listeners, because each step
 * uses fields the earlier one sets. The selected-person, selected-id and contact lists are created
 * once and shared by reference with the adapters, so updates clear and refill them in place. Typed
 * search text is debounced, then either runs a SearchTask whose results come back through
 * onSearchResult or, when a select range is set, goes to the controller instead. A per-account
 * keyboard flag is saved whenever inline search closes or the screen finishes.
 */
package com.galvonex.contact.personselected;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ContactListAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.ui.view2.InviteSearchHelper;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.common.adapter.ContactSelectAdapter;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.navorg.cache.NavOrgHelper;
import com.galvonex.contact.personselected.helper.BottomBarHelper;
import com.galvonex.contact.personselected.callback.PersonListView;
import com.galvonex.contact.personselected.callback.PersonSelectController;
import com.galvonex.contact.personselected.callback.PersonSelectView;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchTask;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.file.FileSearchParam;
import com.galvonex.search.forwardingselect.SearchCommonActivity;
import com.galvonex.search.result2.InputDebouncer;
import com.galvonex.search.result2.SearchResultUtils;
import com.galvonex.ui.presenter.GroupAddPresenter;
import com.galvonex.ui.view2.SearchListener;
import com.galvonex.utils.TipPopupHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for both the selection controller (PersonListView) and the search task
 * (SearchContract.SearchView), as the click handler for the header rows and search controls, and
 * as the debounce target for the search box.
 */
public class PersonContactsSelectActivity extends SwipeBackActivity implements View.OnClickListener, PersonListView, SearchContract.SearchView, InputDebouncer.DebounceListener, SearchListener {
    private Button noPersonAddBtn;
    /**
     * 通讯录中没有成员的布局
     */
    private LinearLayout noPersonHeader;

    /**
     * Ids read from the intent_leaderid_list extra; when fromAssignLeader is set they are given to
     * the search adapter as disabled ids in initData.
     */
    ArrayList<String> leaderIdList;

    private boolean fromAssignLeader = false;

    private ListView searchResultList;

    /**
     * Shared by reference with searchAdapter, built in initData, so showSelected clears and
     * refills it instead of assigning a new list.
     */
    private List<String> selectedIds = new ArrayList<String>();

    private RelativeLayout bottomLayout;

    LinearLayout mobileContactsLayout;

    private boolean fromDeptAddPeople = false;

    /**
     * 传入的群信息
     */
    private ChatGroup currentGroup = null;

    /**
     * 头部搜索入口
     */
    private LinearLayout searchHeader;
    private LinearLayout searchBar;
    /**
     * 头部搜索提示
     */
    private TextView searchHintView;

    private TextView searchCancelBtn;

    boolean fromQuit = false;

    /**
     * 清空搜索输入框按钮
     */
    private ImageView searchClearBtn;

    private EditText searchEdit;
    private HorizontalListView selectedPersonList;
    //地址簿
    private LinearLayout organizationLayout;
    //最近聊天
    private LinearLayout groupLayout;
    private LinearLayout fileHelperLayout;

    private LinearLayout mobileContacts;

    private LinearLayout unallottedTitle;

    private IndexableListView personListView;

    private FrameLayout personListFrame;

    RelativeLayout wechatInviteLayout;

    /**
     * Supplies getCust3gNo(), the account prefix under which the search-keyboard flag is saved and
     * read; being static, one instance serves all instances of this activity.
     */
    private static ChatManager userSettings = ChatManager.getInstance();

    private ContactListAdapter personAdapter;

    private SelectedPersonAdapter selectedAdapter;

    private ContactSelectAdapter searchAdapter;

    /**
     * Shared with personAdapter and selectedAdapter; a new list object would leave those adapters
     * holding the old one, so the list is only cleared and refilled.
     */
    private List<Person> selectedPersons = new ArrayList<Person>();
    /**
     * Created in initData and handed to personAdapter; updateList refills it in place, and row
     * clicks index into it after subtracting the header rows.
     */
    private List<Person> contacts;

    private Intent intent;

    private SearchParam searchParam;

    private Context mContext;
    private LinearLayout mHeaderLayout;

    private Intent originalIntent;
    private Bundle extras;

    private String fromType;
    /**
     * 群组 id
     */
    private String groupId = "";
    /**
     * 是否为从聊天页面跳转过来的
     */
    private boolean fromChatting = false;

    /**
     * 是否分享到其他App的
     */
    private boolean shareToOther = false;

    LinearLayout wechatDivider;

    private LinearLayout linkSpaceRoot;

    private LinearLayout linkSpaceLine;

    private boolean fromCreateGroup = false;

    private boolean fromGroupAddPersons = false;

    /**
     * Data URI of the launching intent; when it starts with the share scheme tested in handleBack,
     * leaving the screen also broadcasts light_app_share and closes the home screen.
     */
    private Uri mUri;

    /**
     * Set by showError and cleared by clearSelection; showError opens nothing new while it is
     * non-null.
     */
    private LoadingDialog loadingDialog;

    private TextView tipsView;

    private boolean showEmptyHint = false;

    private boolean showFooter = false;

    /**
     * true 时隐藏头部布局
     */
    private boolean headerHidden = false;
    /**
     * 来自新消息页面
     */
    private boolean fromNewMsgFragment = false;

    /**
     * 是否显示外部好友入口,默认不显示
     */
    private boolean showExtFriend = false;

    private boolean showNavOrgRole = false;

    private boolean showHeaderCompanyRole = false;

    /**
     * Read from the js_selectpersons_range extra; when non-empty, typed text goes to the
     * controller's updateSelectRange instead of running a search, and the person list stays on
     * screen during search.
     */
    private String selectRange = null;

    private View outsideFriendsView;

    private View companyRoleTagsLayout;

    private View companyRoleTagsDivider;

    private LinearLayout outsideFriendDivider;

    private LinearLayout headerRoot;

    private String indexLetters = "!*ABCDEFGHJKLMNOQRSTVWXYZb";

    private List<SendMessageItem> pendingPersons = new ArrayList<>();

    private InviteSearchHelper searchTipHelper;

    View mobileContactSelector;
    private View mobileContactsDivider;

    private PersonSelectView selectPresenter;

    private SearchTask searchPresenter;

    private boolean fromJsMeeting = false;

    /**
     * Options from the intent_personcontact_select_personcontactuiinfo extra; while null,
     * applySelectOptions skips all per-view switches and the defaults coded in initData and
     * updateConfirmButton apply.
     */
    private ContactSelectOptions selectUiInfo = null;

    /**
     * Confirm-button label, taken from a string resource when the activity is constructed and
     * replaceable by the options' bottom button text; updateConfirmButton appends the selection
     * count to it.
     */
    private String bottomBtnText = CursorUtils.getStringById(R.string.personcontactselect_default_btnText);

    private TextView confirmBtn;

    /**
     * True from the moment showSearchResults is called until hideSearchResults, so later result
     * batches do not post the reveal again.
     */
    private boolean searchResultShown;
    /**
     * Saved under the account-prefixed sreach_select_keyboard key when search closes or the screen
     * finishes; startSearch sets it false when the saved value is false, and touching the search
     * box sets it back to true.
     */
    private boolean defaultKeyboardShow = true;
    private boolean keyboardShowOnSearch = true;
    /**
     * 1 while the contact list is shown and 2 while the inline search bar is open; passed to the
     * controller when a chip in the selected strip is tapped.
     */
    private int mIndex = 1;

    private String searchKeyword;

    /**
     * Drives the alternative bottom bar built in initBottomBar and receives the same selection
     * state as confirmBtn in initData and updateConfirmButton.
     */
    BottomBarHelper bottomBarPresenter = new BottomBarHelper();

    /**
     * Looks up views in the activity layout and in the inflated list header, then sets their first
     * visibility from the flags read by parseIntentExtras, which must run first. The header is
     * added to personListView as a non-selectable header here, before initData attaches the
     * adapter, so list positions are offset by the header count.
     */
    private void initViews() {
        confirmBtn = (TextView) this.findViewById(R.id.confirm_btn);
        confirmBtn.setText(bottomBtnText);
        personListFrame = (FrameLayout) this
                .findViewById(R.id.person_list_frame);
        searchBar = (LinearLayout) this.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);
        searchCancelBtn = (TextView) this.findViewById(R.id.searchBtn);
        searchCancelBtn.setText(R.string.btn_cancel);
        searchClearBtn = (ImageView) this.findViewById(R.id.search_header_clear);
        //通讯录list
        personListView = (IndexableListView) this.findViewById(R.id.person_list_view);
        personListView.setFastScrollEnabled(true);

        //通讯录头部
        mHeaderLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.person_contacts_select_header_xt, null);
        headerRoot = (LinearLayout) mHeaderLayout.findViewById(R.id.personselect_header_root);

        /**
         * 头部搜索按钮
         */
        searchHeader = (LinearLayout) mHeaderLayout
                .findViewById(R.id.search_header);
        organizationLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.message_lxr_organization_layout);
        groupLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.message_lxr_huihua_layout);

        mobileContactsDivider = mHeaderLayout.findViewById(R.id.ll_to_mobile_contacts_divider);

        outsideFriendsView = mHeaderLayout.findViewById(R.id.ll_outside_friends);
        companyRoleTagsLayout = mHeaderLayout.findViewById(R.id.ll_to_companyRoleTags);
        outsideFriendDivider = (LinearLayout) mHeaderLayout.findViewById(R.id.item_outsidefriend_divider);
        // First visibility comes from the intent flag; applySelectOptions at the end of this
        // method overrides both views whenever select options are supplied.
        outsideFriendsView.setVisibility(showExtFriend ? View.VISIBLE : View.GONE);
        outsideFriendDivider.setVisibility(showExtFriend ? View.VISIBLE : View.GONE);

        fileHelperLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.message_lxr_filehelper_layout);
        mobileContacts = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_to_mobile_contacts);


        unallottedTitle = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_unallot_persons_title);
        tipsView = (TextView) mHeaderLayout.findViewById(R.id.tv_person_tips);

        companyRoleTagsDivider = mHeaderLayout.findViewById(R.id.item_companyRoleTags_divider);

        personListView.addHeaderView(mHeaderLayout, null, false);
        //搜索按钮
        searchHintView = (TextView) mHeaderLayout.findViewById(R.id.txtSearchedit);
        //通讯录中没有成员的布局
        noPersonHeader = (LinearLayout) mHeaderLayout.findViewById(R.id.no_person_list_header);
        noPersonAddBtn = (Button) mHeaderLayout.findViewById(R.id.no_person_add);

        linkSpaceRoot = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_linkspace_root);
        linkSpaceLine = (LinearLayout) mHeaderLayout.findViewById(R.id.linkspace_line_layout);

        searchResultList = (ListView) this.findViewById(R.id.person_select_list_view);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.person_select_bottom_layout);
        searchEdit = (EditText) this.findViewById(R.id.txtSearchedit);
        // Shows or hides the empty-result view for searchEdit; onSearchResult and onInputSettled
        // drive it.
        searchTipHelper = new InviteSearchHelper(this, null, searchEdit, InviteSearchHelper.TAG_GROUP_CREATE, false);
        mobileContactSelector = mHeaderLayout.findViewById(R.id.ly_mobilecontact_selector);
        wechatInviteLayout = (RelativeLayout) mHeaderLayout.findViewById(R.id.ll_wechat_invite);
        mobileContactsLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_mobile_contacts);
        wechatDivider = (LinearLayout) findViewById(R.id.item_wechat_divider);


        // Initial visibility of the mobile-contact selector; options or personal-space mode may
        // change it later in applySelectOptions.
        if (fromCreateGroup) {
            mobileContactSelector.setVisibility(View.VISIBLE);
        } else {
            mobileContactSelector.setVisibility(View.GONE);
        }
        if (!StringUtils2.isEmpty(fromType)) {
            if ("is_from_select_major".equals(fromType)) {
                this.titleBar.setTopTitle(R.string.contact_select_major_manager);
            }
        }

        // Hides the invite row and its divider in three cases: adding persons with no group passed
        // in, a group whose type is 1, or a non-external type-2 group that the current user does
        // not manage.
        if ((fromGroupAddPersons && currentGroup == null)
                || (currentGroup != null && currentGroup.groupType == 1)
                || (currentGroup != null && !currentGroup.isExtGroup()
                && currentGroup.groupType == 2
                && !currentGroup.isGroupManagerIsMe())) {
            wechatInviteLayout.setVisibility(View.GONE);
            wechatDivider.setVisibility(View.GONE);
        }

        // Selector header root: shown when fromJsMeeting is set; when adding to a known group it
        // is shown only if the user manages the group or the group is external, otherwise its
        // layout visibility is left untouched; hidden in all other cases. The is_from_message_tab
        // extra below then forces it visible regardless of these branches.
        if (fromJsMeeting) {
            findViewById(R.id.ll_selector_header_root).setVisibility(View.VISIBLE);
        } else if (fromGroupAddPersons && currentGroup != null) {
            if (currentGroup.isGroupManagerIsMe() || currentGroup.isExtGroup()) {
                findViewById(R.id.ll_selector_header_root).setVisibility(View.VISIBLE);
            }
        } else {

            findViewById(R.id.ll_selector_header_root).setVisibility(View.GONE);
        }
        if (getIntent().getBooleanExtra("is_from_message_tab", false))
            findViewById(R.id.ll_selector_header_root).setVisibility(View.VISIBLE);

        if (showHeaderCompanyRole) {
            companyRoleTagsLayout.setVisibility(View.VISIBLE);
            companyRoleTagsDivider.setVisibility(View.VISIBLE);
        }

        // Applied last so options, when present, override the visibility set from individual
        // intent flags above; confirmBtn must already be found because the options can relabel it.
        this.parseUiInfo(intent);
        initBottomBar();

    }

    /**
     * Must run after initData and initPresenter: it reads selectedPersonList, which initData looks
     * up, and the click handlers call selectPresenter.
     */
    private void bindListeners() {
        searchHeader.setOnClickListener(this);
        searchClearBtn.setOnClickListener(this);
        searchCancelBtn.setOnClickListener(this);

        organizationLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);

        outsideFriendsView.setOnClickListener(this);
        companyRoleTagsLayout.setOnClickListener(this);

        fileHelperLayout.setOnClickListener(this);
        mobileContacts.setOnClickListener(this);
        wechatInviteLayout.setOnClickListener(this);

        mobileContactsLayout.setOnClickListener(this);

        linkSpaceRoot.setOnClickListener(this);
        searchResultList.setOnTouchListener(chatTouchListener);
        //通讯录list项点击事件
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header clicks are ignored; for other rows the header count is subtracted. With
                // only mHeaderLayout added the count is 1, so the row at position 3 maps to
                // contacts index 2.
                if (view != mHeaderLayout) {
                    int headerSize = personListView.getHeaderViewsCount();
                    Person person = contacts.get(position - headerSize);
                    // Only persons flagged isShowInSelectViewBottm are sent to the controller,
                    // with type 1 marking a pick from the contact list and the raw list position
                    // passed along.
                    if (person != null && person.isShowInSelectViewBottm)
                        selectPresenter.addItem(person.id, person, 1, false, position);
                }
            }

        });
        selectedPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a chip sends that person's id with a null Person and the current mIndex
                // to the controller; positions at or past the end of selectedPersons are ignored.
                if (position < selectedPersons.size()) {
                    Person person = selectedPersons.get(position);
                    if (person != null && selectPresenter != null) {
                        selectPresenter.addItem(person.id, null, mIndex, false, 0);
                    }
                }
            }
        });
        noPersonAddBtn.setOnClickListener(this);

        bindSearchInput();
    }

    /**
     * Copies launch extras into fields before any view work; missing boolean extras default to
     * false, and minSelectCount stays -1 when its extra is absent or there are no extras at all.
     */
    private void parseIntentExtras() {
        intent = this.getIntent();
        if (intent != null) {
            mUri = intent.getData();
            //显示外部好友引入视图，默认不显示
            showExtFriend = intent.getBooleanExtra("intent_extra_extfriend", false);
            groupId = intent.getStringExtra("intent_extra_groupid");
            //来自聊天页面
            fromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);
            //是组织中添加成员
            fromDeptAddPeople = intent.getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
            //是否来自指定负责人
            fromAssignLeader = intent.getBooleanExtra("intent_is_from_assign_leader", false);
            //禁选列表
            leaderIdList = (ArrayList<String>) intent.getSerializableExtra("intent_leaderid_list");
            shareToOther = getIntent().getBooleanExtra("share_to_other", false);
            //从创建群聊进入
            fromCreateGroup = intent.getBooleanExtra("is_from_create_groupchat", false);
            //从群添加成员进入
            fromGroupAddPersons = intent.getBooleanExtra("is_from_group_add_persons", false);

            showNavOrgRole = intent.getBooleanExtra("is_show_navorgactivity_role", false);
            showHeaderCompanyRole = intent.getBooleanExtra("is_show_header_companyrole", false);

            // A ChatGroup parked in the shared SelectedPersonStore becomes currentGroup and the
            // store is cleared, so the object is consumed once; any other stored object is left in
            // place.
            if (SelectedPersonStore.getInstance().getObject() instanceof ChatGroup) {
                currentGroup = (ChatGroup) SelectedPersonStore.getInstance().getObject();
                SelectedPersonStore.getInstance().clear();
            }

            fromNewMsgFragment = intent.getBooleanExtra("is_new_msg_fragment_to_select", false);


            // originalIntent is later forwarded inside the SearchParam when startSearch opens the
            // separate search screen.
            originalIntent = intent;
            extras = intent.getExtras();
            if (extras != null) {
                fromType = extras.getString("intent_is_from_type_key");
                selectRange = extras.getString("js_selectpersons_range");
                minSelectCount = extras.getInt("intent_min_select_selectperson", -1);
            }
            fromJsMeeting = intent.getBooleanExtra("INTENT_IS_FORM_JS_AND_MEETING", false);
        }
    }

    /**
     * Builds the controller with defaultIndex, which initData has just replaced with the contact
     * style, so this must run after initData; fromQuit selects the setShowBottom mode and the
     * title is updated once the view is attached.
     */
    private void initPresenter() {
        selectPresenter = new PersonSelectController(this, defaultIndex);
        selectPresenter.setView(this);
        selectPresenter.setShowBottom(fromQuit);
        selectPresenter.setIntent(getIntent());
        selectPresenter.updateTitle();
    }

    /**
     * All four actions are handled by myBroadcastReceiver; onDestroy unregisters it.
     */
    private void registerShareReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("light_app_share");
        filter.addAction("light_app_share_cancel");
        filter.addAction("please_finish_yourself");
        filter.addAction("com.galvonex.share.invitejoingroup");
        registerReceiver(myBroadcastReceiver, filter);
    }

    /**
     * Under the new selection style the old bottom layout is hidden and a view built by
     * bottomBarPresenter is added to layout_detail_bottom; its confirm callback does the same as
     * bottomBtnClickListener and its count tap opens the selected list.
     */
    private void initBottomBar() {
        if (TeamSettings.isNewContactSelectedStyle()) {
            findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
            final View bottomContainer = bottomBarPresenter.createView(new BottomBarHelper.BottomBarCallback() {
                @Override
                public void onConfirmClick() {
                    if (shareToOther) {
                        if (mContext != null) {
                            TrackUtils.reportSimple("forward_group");
                        }
                    }
                    selectPresenter.refreshList();
                }

                @Override
                public void onCountClick() {
                    bottomBarPresenter.openSelectedList(PersonContactsSelectActivity.this);
                }
            });
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(bottomContainer);
        }
    }

    /**
     * handleMessage acts on no message code; the handler is used for postDelayed runnables on the
     * thread that created it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Posted 100 ms after the strip is refreshed, then selects the last chip; with 4 people
     * selected it selects position 3. Nothing happens when the adapter is null or empty.
     */
    private void scrollToLastSelected() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedAdapter != null && selectedAdapter.getCount() > 0)
                    selectedPersonList.setSelection(selectedAdapter.getCount() - 1);
            }
        }, 100);
    }

    /**
     * A missing options extra yields null, and applySelectOptions then changes only what
     * personal-space mode requires.
     */
    private void parseUiInfo(Intent intent) {
        if (intent != null) {
            selectUiInfo = (ContactSelectOptions) intent.getSerializableExtra("intent_personcontact_select_personcontactuiinfo");
            applySelectOptions(selectUiInfo);
        }
    }

    /**
     * Each options flag shows or hides one header row together with its dividers; showing the
     * organisation row also posts a tip anchored on the title bar to the decor view's queue, so it
     * runs after this setup. Personal-space mode is applied afterwards and overrides the options,
     * even when options are null.
     */
    private void applySelectOptions(ContactSelectOptions selectUiInfo) {
        if (selectUiInfo != null) {
            if (selectUiInfo.isShowMobileContactView()) {
                mobileContacts.setVisibility(View.VISIBLE);
                mobileContactsDivider.setVisibility(View.VISIBLE);
            } else {
                // Hiding the mobile-contacts row leaves its divider as it was.
                mobileContacts.setVisibility(View.GONE);
            }

            if (selectUiInfo.isShowOrganizationView()) {
                organizationLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.line_layout).setVisibility(View.VISIBLE);
                getWindow().getDecorView().post(new Runnable() {

                    @Override
                    public void run() {
                        TipPopupHelper.showFindOrgTip(mContext, R.layout.tip_right_long_layout, R.id.tip_right_long_Dialog, titleBar);
                    }
                });
            } else {
                organizationLayout.setVisibility(View.GONE);
                findViewById(R.id.line_layout).setVisibility(View.GONE);
            }


            if (selectUiInfo.isShowExtraFriendView()) {
                outsideFriendsView.setVisibility(View.VISIBLE);
                outsideFriendDivider.setVisibility(View.VISIBLE);
            } else {
                outsideFriendsView.setVisibility(View.GONE);
                outsideFriendDivider.setVisibility(View.GONE);
            }


            if (selectUiInfo.isShowFileHelperView()) {
                fileHelperLayout.setVisibility(View.VISIBLE);
                mHeaderLayout.findViewById(R.id.item_public_divider).setVisibility(View.VISIBLE);
                mHeaderLayout.findViewById(R.id.show_filehelper_line).setVisibility(View.VISIBLE);
            } else {
                fileHelperLayout.setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.item_public_divider).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.show_filehelper_line).setVisibility(View.GONE);
            }


            if (selectUiInfo.isShowGroupView()) {
                groupLayout.setVisibility(View.VISIBLE);
            } else {
                groupLayout.setVisibility(View.GONE);
            }


            if (selectUiInfo.isShowHeaderCompanyRoleTags()) {
                companyRoleTagsDivider.setVisibility(View.VISIBLE);
                companyRoleTagsLayout.setVisibility(View.VISIBLE);
            } else {
                companyRoleTagsDivider.setVisibility(View.GONE);
                companyRoleTagsLayout.setVisibility(View.GONE);
            }

            if (selectUiInfo.isShowNavOrgActivityRoleTags()) {
                showNavOrgRole = true;
            } else {
                showNavOrgRole = false;
            }

            if (selectUiInfo.isShowMobileContactSelector()) {
                mobileContactSelector.setVisibility(View.VISIBLE);
            } else {
                mobileContactSelector.setVisibility(View.GONE);
            }
            if (!StringUtils2.isEmpty(selectUiInfo.getTitle())) {
                this.titleBar.setTopTitle(selectUiInfo.getTitle());
            }
            if (!StringUtils2.isEmpty(selectUiInfo.getBottomBtnText())) {
                bottomBtnText = selectUiInfo.getBottomBtnText();
                confirmBtn.setText(bottomBtnText);
            }
            // The selection limit comes only from options; maxSelectCount stays -1 until this line
            // runs.
            maxSelectCount = selectUiInfo.getMaxSelect();
        }

        if (UserPrefs.isPersonalSpace()) {
            organizationLayout.setVisibility(View.GONE);
            outsideFriendsView.setVisibility(View.GONE);
            findViewById(R.id.header_view_bottom_divider).setVisibility(View.GONE);
            mobileContactSelector.setVisibility(View.VISIBLE);
            mHeaderLayout.findViewById(R.id.show_filehelper_line).setVisibility(View.GONE);
            findViewById(R.id.line_layout).setVisibility(View.GONE);
            companyRoleTagsDivider.setVisibility(View.GONE);
            outsideFriendDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Called right after searchEdit.requestFocus in startSearch; the manager is fetched through
     * the application context.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, 0);
    }

    /**
     * The flag is set at once but the result list and cancel button appear 100 ms later; setting
     * the flag first stops another result batch from posting a second reveal.
     */
    private void showSearchResults() {
        searchResultShown = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.person_select_list_view).setVisibility(View.VISIBLE);
                searchCancelBtn.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Back from the title bar or the back key: when the inline search bar is open it closes search
     * with the same steps as cancelSearch, but clears text and results on personListView.post
     * rather than after 100 ms; otherwise the screen finishes.
     */
    private void handleBack() {
        if (searchBar.getVisibility() == View.VISIBLE) {
            mIndex = 1;
            personListFrame.setVisibility(View.VISIBLE);
            searchHeader.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.GONE);
            hideSoftKeyboard();
            ClientConfig.getInstance().putPrefixedBoolean(userSettings.getCust3gNo(), "sreach_select_keyboard", defaultKeyboardShow);
            keyboardShowOnSearch = defaultKeyboardShow;
            personListView.post(new Runnable() {
                @Override
                public void run() {
                    personAdapter.notifyDataSetChanged();
                    searchEdit.setText("");
                    searchAdapter.setItems(new ArrayList<SearchResult>());
                    if (!StringUtils2.isEmpty(selectRange)) {
                        selectPresenter.showSearchBar();
                    }
                }
            });
        } else {
            // This activity's own receiver also hears light_app_share and calls finish only if the
            // activity is not already finishing.
            if (mUri != null && mUri.toString().startsWith("cloudhub://share")) {
                sendBroadcast(new Intent("light_app_share"));
                HomeMainFragmentActivity.finishHomeMain();
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Touching the result list drops the keyboard and returns false so the list still receives the
     * touch for scrolling and clicks.
     */
    private View.OnTouchListener chatTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftKeyboard();
            keyboardShowOnSearch = defaultKeyboardShow;
            return false;
        }
    };

    /**
     * Fallback index until initData reads the contact style; the controller is built with whatever
     * value it holds when initPresenter runs.
     */
    private String defaultIndex = "A";

    /**
     * Creates adapters over the shared lists, configures the search parameters, starts the
     * SearchTask, and sets the confirm state for an empty selection. It needs confirmBtn, the list
     * views and searchHintView from initViews and selectUiInfo from parseUiInfo.
     */
    private void initData() {
        defaultIndex = ChatManager.getInstance().getContactStyle();
        if ("bottom_right".equals("top_right")) {
            confirmBtn.setVisibility(View.GONE);
            this.titleBar.setRightBtnStatus(View.VISIBLE);
            this.titleBar.setRightBtnText(bottomBtnText);
            this.titleBar.setRightBtnEnable(false);
            titleBar.setTopRightClickListener(bottomBtnClickListener);
        } else if ("bottom_right".equals("bottom_right")) {
            // Bottom-button mode: the title bar's right button is hidden and confirmBtn starts
            // disabled until updateConfirmButton sees a selection or options allow an empty one.
            this.titleBar.setRightBtnStatus(View.INVISIBLE);
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setEnabled(false);
            confirmBtn.setOnClickListener(bottomBtnClickListener);
        }

        // Hint and title depend on the mode: forward-multi mode searches people or groups and
        // retitles the screen, personal space uses the generic search label, and other modes use
        // the person-search hint.
        if (getIntent().getBooleanExtra("forward_multi_mode", false)) {
            searchHintView.setHint(R.string.contact_search_people_or_group);
            this.titleBar.setTopTitle(R.string.contact_choose);
        } else if (UserPrefs.isPersonalSpace()) {
            searchHintView.setHint(getString(R.string.search_btn));
        } else {
            searchHintView.setHint(getString(R.string.select_person_search_hint));
        }

        if (selectedPersons == null) {
            selectedPersons = new ArrayList<Person>();
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        contacts = new ArrayList<Person>();
        personAdapter = new ContactListAdapter(mContext, contacts, selectedPersons, true, true);
        personAdapter.setShowCheckbox(true);
        personAdapter.setListStyle(ContactListAdapter.ListStyle.WITH_CHECKBOX);


        personAdapter.setShowJobTitle(true);
        personListView.setAdapter(personAdapter);
        // The selected-people strip is first looked up here rather than in initViews, so
        // bindListeners has to run after this method.
        selectedPersonList = (HorizontalListView) this.findViewById(R.id.hlv_selected_person);
        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedPersonList.setAdapter(selectedAdapter);

        // searchAdapter shares selectedIds to mark picked rows and reports taps to searchListener.
        searchAdapter = new ContactSelectAdapter(this, selectedIds, searchListener);

        if (fromChatting) {
            searchAdapter.setMultiSelect(true);
        }
        if (fromAssignLeader) {
            searchAdapter.setDisabledIds(leaderIdList);
        }
        searchResultList.setAdapter(searchAdapter);
        searchParam = new SearchParam();
        searchParam.setShowHistory(false);

        // showMe defaults to true and changes only through options; removeSelfFromResults reads
        // the same option.
        boolean showMe = true;
        if (selectUiInfo != null) {
            showMe = selectUiInfo.isShowMe();
        }
        searchParam.setShowMe(showMe);
        searchParam.setShowHistory(false);
        searchParam.setSearchPerson(true);
        searchParam.setSearchExtPerson(true);
        searchParam.setSearchGroup(true);
        // By default each search asks for 10 persons and 10 groups; onMoreClick can narrow the
        // next request to one kind.
        searchParam.setPersonLimit(10);
        searchParam.setGroupLimit(10);
        searchParam.setSearchOrg(true);
        searchPresenter = new SearchTask(this, searchParam);
        searchPresenter.start();


        // Without options the confirm state starts disabled for an empty selection;
        // isShowBottomBtnEmptySelected allows confirming with nobody picked.
        boolean enableConfirm = false;

        if (selectUiInfo != null && selectUiInfo.isShowBottomBtnEmptySelected()) {
            enableConfirm = true;
        }
        bottomBarPresenter.updateSelection(selectedPersons, enableConfirm, bottomBtnText);
    }

    /**
     * Handles taps inside the search results and their more links.
     */
    ContactSelectAdapter.ContactSelectListener searchListener = new ContactSelectAdapter.ContactSelectListener() {
        @Override
        public void onContactClick(String id, Person person, int type, boolean flag, int position) {
            // When userId is present and wbUserId is empty, userId is copied into wbUserId before
            // the person is passed on.
            if (person != null && TextUtils.isEmpty(person.wbUserId) && !TextUtils.isEmpty(person.userId))
                person.wbUserId = person.userId;
            selectPresenter.addItem(id, person, type, flag, position);
            // Set before clearing the box so onInputSettled skips the emptied text once instead of
            // hiding the results.
            ignoreTextChange = true;
            searchEdit.setText("");
        }

        @Override
        public void onMoreClick(int type) {
            // Needs a network connection; otherwise a toast is shown and the search parameters are
            // left unchanged.
            if (!SessionConfig.isNetworkAvailable()) {
                ToastUtils.showShortToastById(PersonContactsSelectActivity.this,
                        R.string.search_toast_tips_net_available);
                return;
            }
            // Type 0 narrows to persons and 1 to groups; any other type keeps both flags as they
            // are. performSearch restores both to true for the next keyword.
            switch (type) {
                case 0:
                    searchParam.setSearchPerson(true);
                    searchParam.setSearchGroup(false);
                    break;
                case 1:
                    searchParam.setSearchPerson(false);
                    searchParam.setSearchGroup(true);
                    break;
            }
            searchPresenter.setSearchModel(searchParam);
            // The file model is built from the keyword that performSearch already stored in
            // searchParam.
            FileSearchParam param = new FileSearchParam(searchParam.getKeyWord());
            searchPresenter.setFileModel(param);
        }

    };

    /**
     * Confirm action of the bottom button: when sharing to another app it reports forward_group,
     * then hands off to selectPresenter.refreshList().
     */
    View.OnClickListener bottomBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (shareToOther) {
                if (mContext != null) {
                    TrackUtils.reportSimple("forward_group");
                }
            }
            selectPresenter.refreshList();
        }
    };

    /**
     * Wires touch, focus and text listeners on searchEdit; the InputDebouncer created with 500 and
     * this activity reports changes to onTextInput and settled text to onInputSettled.
     */
    private void bindSearchInput() {
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch marks the keyboard as wanted, which is the value saved when search
                // closes; returning false lets the field still handle the touch.
                searchEdit.setCursorVisible(true);
                defaultKeyboardShow = true;
                keyboardShowOnSearch = false;
                return false;
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    // Moves the cursor to the end on gaining focus, for example to index 5 when
                    // the box holds hello.
                    searchEdit.setSelection(searchEdit.getText().length());
                }
            }
        });

        searchEdit.addTextChangedListener(new InputDebouncer(500, this));

        // Replaces the listener that bindListeners set for the same button, so the empty-contacts
        // add button opens the colleague invite screen instead of reaching onClick.
        noPersonAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openInviteColleague(PersonContactsSelectActivity.this, getString(R.string.contact_create_group_add_colleague));
            }
        });
    }

    /**
     * Hides the result list at once, unlike the delayed reveal in showSearchResults; the cancel
     * button stays visible so the user can still leave search.
     */
    private void hideSearchResults() {
        searchResultShown = false;
        findViewById(R.id.person_select_list_view).setVisibility(View.GONE);
        searchCancelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Two search modes. In forward-multi mode or personal space a separate search screen is opened
     * for result with request code 291, with the current selection handed over through
     * SelectedPersonStore; its answer reaches the controller through onActivityResult. Otherwise
     * the inline search bar replaces the title bar.
     */
    private void startSearch() {
        if (getIntent().getBooleanExtra("forward_multi_mode", false) || UserPrefs.isPersonalSpace()) {
            Intent intent = new Intent();
            intent.setClass(this, SearchCommonActivity.class);
            SearchParam param = new SearchParam();
            param.setShowHistory(false);
            param.setGroupLimit(10);
            param.setPersonLimit(10);
            // Personal space searches groups, limited to groupId when opened from a chat that
            // passed one; other forwarding searches cover recent, person, external person, public,
            // message, group and organisation kinds.
            if (UserPrefs.isPersonalSpace()) {
                param.setSearchGroup(true);
                if (fromChatting && !TextUtils.isEmpty(groupId)) {
                    param.setGroupId(groupId);
                }
            } else {
                param.setSearchRecent(true);
                param.setSearchPerson(true);
                param.setSearchExtPerson(true);
                param.setSearchPublic(true);
                param.setSearchMessages(true);
                param.setSearchGroup(true);
                param.setSearchOrg(true);
            }
            param.setShowMe(false);
            param.setForwardMode(true);
            param.setIntent(originalIntent);
            intent.putExtra("search_param", param);
            // The store is cleared before the selection list is put in, so the search screen does
            // not read a leftover object.
            SelectedPersonStore.getInstance().clear();
            SelectedPersonStore.getInstance().setObject(selectedPersons);
            startActivityForResult(intent, 291);
            TrackUtils.reportSimple("search_share_click");
        } else {
            // Without a select range the person list is swapped for the result list; with one,
            // only the search header is hidden and the person list stays, since typed text filters
            // through the controller.
            if (StringUtils2.isEmpty(selectRange)) {
                personListFrame.setVisibility(View.GONE);
                searchResultList.setVisibility(View.VISIBLE);
                searchCancelBtn.setVisibility(View.VISIBLE);
            } else {
                searchHeader.setVisibility(View.GONE);
            }
            titleBar.setVisibility(View.GONE);

            searchBar.setVisibility(View.VISIBLE);
            mIndex = 2;
            // A saved false for this account turns off defaultKeyboardShow for this search session
            // until the box is touched.
            if (!ClientConfig.getInstance().getPrefixedBoolean(userSettings.getCust3gNo(), "sreach_select_keyboard", true)) {
                defaultKeyboardShow = false;
                keyboardShowOnSearch = false;
            }
            searchEdit.setCursorVisible(true);
            searchEdit.requestFocus();
            searchEdit.setText("");
            showSoftKeyboard();
            TrackUtils.reportSimple("search_select_click");
        }
    }

    /**
     * Empties the box and the result list and restores searching both persons and groups after
     * onMoreClick may have narrowed them.
     */
    private void clearSearchInput() {
        searchEdit.setText("");
        searchAdapter.setItems(new ArrayList<SearchResult>());
        keyboardShowOnSearch = defaultKeyboardShow;
        searchParam.setSearchPerson(true);
        searchParam.setSearchGroup(true);
    }

    /**
     * Leaves inline search: restores the list, header and title bar, hides the result list and
     * keyboard, saves the keyboard flag, then 100 ms later refreshes the contact list, clears text
     * and results and, in range mode, asks the controller to show its search bar.
     */
    private void cancelSearch() {
        mIndex = 1;
        personListFrame.setVisibility(View.VISIBLE);
        searchHeader.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
        hideSoftKeyboard();
        ClientConfig.getInstance().putPrefixedBoolean(userSettings.getCust3gNo(), "sreach_select_keyboard", defaultKeyboardShow);
        keyboardShowOnSearch = defaultKeyboardShow;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                personAdapter.notifyDataSetChanged();
                searchEdit.setText("");
                searchAdapter.setItems(new ArrayList<SearchResult>());
                if (!StringUtils2.isEmpty(selectRange)) {
                    selectPresenter.showSearchBar();
                }
            }
        }, 100);
    }

    /**
     * Makes onInputSettled skip one call and reset the flag; set when a search-result tap clears
     * the box.
     */
    private boolean ignoreTextChange = false;

    /**
     * Read from the intent_min_select_selectperson extra, -1 when absent.
     */
    private int minSelectCount = -1;

    /**
     * Closes without the keyboard-flag save and exit animation that this class's finish adds; used
     * for the please_finish_yourself broadcast.
     */
    private void superFinish() {
        super.finish();
    }

    @Override
    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public boolean isMultiSelect() {
        return ActivityUtils.isActivityFinishing(this);
    }

    @Override
    public void onResult(SearchContract.SearchController result) {
        onPicked(result);
    }

    public void onPicked(SearchContract.SearchController person) {

    }

    /**
     * Applies a batch only while isMultiSelect() returns false and the adapter exists. Each batch
     * is appended; while the adapter holds at most 20 items the current user is removed when
     * options hide them and the list is re-sorted, so once it passes 20 later batches stay
     * unsorted. An empty adapter shows the empty view for the trimmed keyword; otherwise the
     * keyword goes to the adapter. Synchronized on the activity, so overlapping deliveries apply
     * one at a time.
     */
    @Override
    public synchronized void onSearchResult(int type, List<SearchResult> results, String keyword, boolean hasMore) {
        if (!isMultiSelect() && searchAdapter != null) {
            searchAdapter.appendContacts(results, false);
            if (searchAdapter.getCount() <= 20) {
                removeSelfFromResults(searchAdapter.getItems());
                SearchResultUtils.sortResults(searchAdapter.getItems());
            }
            searchAdapter.notifyDataSetChanged();
            if (searchAdapter.getCount() <= 0) {
                searchTipHelper.updateEmptyView(keyword.trim());
            } else {
                searchAdapter.setKeyword(keyword);
                searchTipHelper.hideEmptyView();
            }
            if (!searchResultShown) {
                showSearchResults();
            }
        }
    }

    /**
     * Stores the keyword, starts the search, empties the adapter for the new results and resets
     * both the person and group flags, so a narrowing from onMoreClick lasts only until the next
     * keyword.
     */
    private void performSearch() {
        searchParam.setKeyWord(searchKeyword);

        searchPresenter.search(searchKeyword);
        searchAdapter.reset();
        searchParam.setSearchPerson(true);
        searchParam.setSearchGroup(true);
    }

    @Override
    public void onResultsAvailable(List<SearchResult> results, String keyword) {

    }

    /**
     * Hides the keyboard from whichever view has focus; nothing happens when no view is focused or
     * the input method is not active.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View localView = getCurrentFocus();
        if (localView != null && imm.isActive())
            imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
    }

    /**
     * 更新底部的已经选中成员view
     *
     * @param selectedPersons
     */
    private void updateConfirmButton(List<Person> selectedPersons) {
        // With 3 people the button reads the label followed by (3) and is enabled; with none it
        // shows the bare label and is disabled, unless options allow confirming an empty
        // selection, which enables it again. The new-style bottom bar receives the same state.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            confirmBtn.setEnabled(true);
            confirmBtn.setText(bottomBtnText + "("
                    + selectedPersons.size() + ")");
        } else {
            confirmBtn.setText(bottomBtnText);
            confirmBtn.setEnabled(false);
        }
        boolean enableConfirm = false;

        if (selectUiInfo != null && selectUiInfo.isShowBottomBtnEmptySelected()) {
            enableConfirm = true;
            confirmBtn.setEnabled(true);
        }
        bottomBarPresenter.updateSelection(selectedPersons, enableConfirm, bottomBtnText);
    }

    /**
     * 从查询返回的结果中移除自己.
     *
     * @param data
     */
    private void removeSelfFromResults(List<SearchResult> data) {
        // Acts only when options exist and hide the current user; entries of search type 0 whose
        // person id equals the signed-in user's id are removed from the passed list.
        if (selectUiInfo != null && !selectUiInfo.isShowMe() && data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                SearchResult result = data.get(i);
                if (result != null && result.person != null && result.searchType == 0) {
                    String personId = result.person.id;
                    if (!TextUtils.isEmpty(personId) && personId.equals(CurrentUser.get().id)) {
                        data.remove(result);
                    }
                }
            }
        }
    }

    /**
     * Dismisses and drops the wait dialog; does nothing when none is open, and is also called from
     * onDestroy.
     */
    @Override
    public void clearSelection() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void resetSearch() {

    }

    @Override
    public void showDetail(ContactSelectOptions selectUiInfo) {
        applySelectOptions(selectUiInfo);
    }

    /**
     * Refills the shared lists in place so the adapters see the change, scrolls the strip to the
     * newest chip, updates the confirm state, then refreshes the contact list for type 1 or the
     * search list for type 2; other types refresh neither list. A null argument leaves that list
     * as it is.
     */
    @Override
    public void showSelected(List<Person> selectedPersons, List<String> selectedIds, int type) {
        if (selectedPersons != null && this.selectedPersons != null) {
            this.selectedPersons.clear();
            this.selectedPersons.addAll(selectedPersons);

            if (selectedAdapter != null) {
                selectedAdapter.notifyDataSetChanged();
                scrollToLastSelected();
            }
        }
        if (selectedIds != null && this.selectedIds != null) {
            this.selectedIds.clear();
            this.selectedIds.addAll(selectedIds);
        }
        updateConfirmButton(this.selectedPersons);
        if (type == 1) {
            if (personAdapter != null) {
                personAdapter.notifyDataSetChanged();
            }
        } else if (type == 2) {
            if (searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Refills contacts in place and refreshes the list. In personal space the no-data view shows
     * when the new list is null or empty; in other modes it is hidden.
     */
    @Override
    public void updateList(List<Person> personList) {
        if (personList != null && contacts != null) {
            contacts.clear();
            contacts.addAll(personList);
            personAdapter.notifyDataSetChanged();
        } else if (personList == null && selectUiInfo == null) {
            if (CurrentUser.get().isAdmin()) {
            }
        }
        if (UserPrefs.isPersonalSpace())
            if (personList != null && personList.size() > 0) {
                findViewById(R.id.person_space_no_data).setVisibility(View.GONE);
            } else {
                findViewById(R.id.person_space_no_data).setVisibility(View.VISIBLE);
            }
        else
            findViewById(R.id.person_space_no_data).setVisibility(View.GONE);
    }

    /**
     * Marks the given persons as selected in the search adapter; null or empty input changes
     * nothing.
     */
    @Override
    public void showSearchResult(List<Person> persons) {
        if (persons != null && !persons.isEmpty()) {
            searchAdapter.addSelectedIds(persons);
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDialogDismiss(LoadMoreView.LoadState state) {

    }

    /**
     * The title depends on fromQuit, which onCreate reads before calling super.onCreate so it is
     * set when this runs. The left button runs the same back handling as the back key and also
     * broadcasts finish_thirstIntent_to_personcontactivity.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        if (fromQuit) {
            this.titleBar.setTopTitle(getString(R.string.chat_setting_changer_manager));
        } else {
            this.titleBar.setTopTitle(getString(R.string.personcontactselect_default_title));
        }
        this.titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
                CursorUtils.getContext().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
            }
        });
    }

    /**
     * Sets the section letters from the controller, then attaches the adapter to personListView
     * again after the change; a null string changes nothing.
     */
    @Override
    public void showHint(String hintString) {
        if (personAdapter != null && hintString != null) {
            personAdapter.setSectionLetters(hintString);
            personListView.setAdapter(personAdapter);
        }
    }

    /**
     * Saves the keyboard flag for the account, then finishes with a slide-out-to-right animation;
     * superFinish skips both steps.
     */
    @Override
    public void finish() {
        ClientConfig.getInstance().putPrefixedBoolean(userSettings.getCust3gNo(), "sreach_select_keyboard", defaultKeyboardShow);
        super.finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Shows or hides the link-space row together with its separator line.
     */
    @Override
    public void setLoading(boolean isLinkLoading) {
        if (isLinkLoading) {
            linkSpaceLine.setVisibility(View.VISIBLE);
            linkSpaceRoot.setVisibility(View.VISIBLE);
        } else {
            linkSpaceLine.setVisibility(View.GONE);
            linkSpaceRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Index fast-scroll is enabled only when multi-select is allowed.
     */
    @Override
    public void setAllowMulti(boolean canMulti) {
        if (canMulti)
            personListView.setFastScrollEnabled(true);
        else
            personListView.setFastScrollEnabled(false);
    }

    /**
     * false hides the file-helper row with its dividers and also sets fromChatting, which
     * startSearch reads to limit personal-space group searches to groupId.
     */
    @Override
    public void setAllowSearch(boolean canSearch) {
        if (canSearch) {
            fileHelperLayout.setVisibility(View.VISIBLE);
            mHeaderLayout.findViewById(R.id.item_public_divider).setVisibility(View.VISIBLE);
            mHeaderLayout.findViewById(R.id.show_filehelper_line).setVisibility(View.VISIBLE);
        } else {
            fromChatting = true;
            fileHelperLayout.setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.item_public_divider).setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.show_filehelper_line).setVisibility(View.GONE);
        }
    }

    /**
     * Only shows the outside-friends row and its divider; false leaves them as they are.
     */
    @Override
    public void setShowHeader(boolean show) {
        if (show) {
            mHeaderLayout.findViewById(R.id.ll_outside_friends).setVisibility(View.VISIBLE);
            mHeaderLayout.findViewById(R.id.item_outsidefriend_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    /**
     * true hides the whole header root; the value is kept in headerHidden so onInputSettled can
     * restore the same state.
     */
    @Override
    public void setShowDivider(boolean show) {
        headerHidden = show;
        headerRoot.setVisibility(headerHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setShowEmptyHint(boolean show) {
        showEmptyHint = show;
    }

    /**
     * Shows or hides the company role tags row together with its divider.
     */
    @Override
    public void setShowCount(boolean show) {
        if (show) {
            companyRoleTagsLayout.setVisibility(View.VISIBLE);
            companyRoleTagsDivider.setVisibility(View.VISIBLE);
        } else {
            companyRoleTagsLayout.setVisibility(View.GONE);
            companyRoleTagsDivider.setVisibility(View.GONE);
        }
    }

    /**
     * All results, including request 291 from startSearch, are forwarded to the controller along
     * with this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        selectPresenter.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Routes header rows, search controls and the link row either to the controller or to the
     * local search methods; tracking events are reported only in the flows named by
     * fromNewMsgFragment, fromGroupAddPersons and shareToOther.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_linkspace_root:
                selectPresenter.startConfirm(this);
                break;
            case R.id.ll_outside_friends:
                selectPresenter.startPicker(this);
                break;
            case R.id.ll_wechat_invite:
                // Invite row: external groups go through addPerson, other known groups through
                // showTipDialog with their id, and without a group resultGroup, set by
                // onPersonClick and possibly still null, goes to removePerson.
                if (fromNewMsgFragment) {
                    TrackUtils.reportWithLabel("newsession_add_type", "微信邀请");
                }
                if (currentGroup != null) {
                    if (currentGroup.isExtGroup()) {
                        selectPresenter.addPerson(currentGroup, getString(R.string.contact_invite_success_wait_for_wechatfriend_join));
                        if (fromGroupAddPersons) {
                            TrackUtils.reportWithLabel("session_ext_add_type", "微信邀请");
                        }
                    } else {
                        if (fromGroupAddPersons) {
                            TrackUtils.reportWithLabel("session_add_type", "微信邀请");
                        }
                        selectPresenter.showTipDialog(currentGroup.groupId, "", getString(R.string.contact_invite_success_wait_for_wechatfriend_join));
                    }
                } else {
                    selectPresenter.removePerson(resultGroup, getString(R.string.contact_invite_success_wait_for_wechatfriend_join));
                }
                break;
            case R.id.ll_mobile_contacts:
                if (fromNewMsgFragment) {

                    TrackUtils.reportWithLabel("newsession_add_type", "通讯录邀请");
                }
                selectPresenter.refreshAdapter();
                if (currentGroup != null && fromGroupAddPersons) {
                    if (currentGroup.isExtGroup()) {
                        TrackUtils.reportWithLabel("session_ext_add_type", "通讯录邀请");
                    } else {
                        TrackUtils.reportWithLabel("session_add_type", "通讯录邀请");
                    }
                }
                break;
            case R.id.ll_input_phoneinvite:
                if (fromNewMsgFragment) {
                    TrackUtils.reportWithLabel("newsession_add_type", "手机号邀请");
                }
                selectPresenter.showEmpty();
                if (currentGroup != null && fromGroupAddPersons) {
                    if (currentGroup.isExtGroup()) {
                        TrackUtils.reportWithLabel("session_ext_add_type", "手机号邀请");
                    } else {
                        TrackUtils.reportWithLabel("session_add_type", "手机号邀请");
                    }
                }
                break;
            // The search header opens search, the clear icon empties the box, and the cancel
            // button leaves inline search.
            case R.id.search_header:
                startSearch();
                break;
            case R.id.search_header_clear:
                clearSearchInput();
                break;
            case R.id.searchBtn:
                cancelSearch();
                break;
            case R.id.message_lxr_filehelper_layout:
                selectPresenter.startGroupPicker(this);
                break;
            case R.id.ll_to_mobile_contacts:
                selectPresenter.startSearch(this);
                break;
            case R.id.message_lxr_organization_layout:
                if (shareToOther) {
                    if (mContext != null) {
                        TrackUtils.reportSimple("forward_org_structure");
                    }
                }
                // Passes showNavOrgRole, which options may have changed in applySelectOptions.
                selectPresenter.closePage(this, showNavOrgRole);
                break;
            case R.id.message_lxr_huihua_layout:
                if (shareToOther) {
                    if (mContext != null) {
                        TrackUtils.reportSimple("forward_group");
                    }
                }
                selectPresenter.returnResult(this, shareToOther);
                break;
            case R.id.ll_to_companyRoleTags:
                selectPresenter.startMultiPicker(this);
                break;

        }

    }

    /**
     * Group handed back by the controller through onPersonClick; while it is null, a successful
     * invitejoingroup broadcast finishes this screen.
     */
    private ChatGroup resultGroup;

    @Override
    public void onPersonClick(ChatGroup group) {
        resultGroup = group;
    }

    /**
     * finishOnly just closes; otherwise opens the chat for the group marked as newly created,
     * clearing activities above an existing chat instance, then closes this screen.
     */
    @Override
    public void setItemChecked(ChatGroup group, boolean finishOnly) {
        if (finishOnly) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isCreate", true);
            intent.putExtra("groupId", group.groupId);
            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens a wait dialog with the message unless the message is empty or a dialog is already
     * open.
     */
    @Override
    public void showError(String msg) {
        if (!TextUtils.isEmpty(msg) && loadingDialog == null) {
            loadingDialog = DialogUtils.createWaitDialog(PersonContactsSelectActivity.this, msg);
            loadingDialog.show();
        }
    }

    /**
     * A non-empty warning shows the unallotted title and the tips text; an empty one hides the
     * title but leaves the tips view as it was.
     */
    @Override
    public void showWarning(String warning) {
        if (!StringUtils2.isEmpty(warning)) {
            unallottedTitle.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(warning);
        } else {
            unallottedTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The order of the init calls matters: initViews reads the parsed extras, initData uses views
     * and options set by initViews, initPresenter needs defaultIndex from initData, and
     * bindListeners needs both the strip from initData and the controller. The receiver is
     * registered before all of them and NavOrgHelper is cleared at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so setupTitleBar already sees it.
        fromQuit = getIntent().getBooleanExtra("key_from_quit", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtperson_contacts_select);
        initTitleBar(this);

        mContext = this;


        registerShareReceiver();

        parseIntentExtras();
        initViews();
        initData();
        initPresenter();
        bindListeners();
        NavOrgHelper.clearAll();
    }


    /**
     * Unregisters the receiver registered in onCreate, closes any wait dialog, releases the
     * controller when it exists, and clears NavOrgHelper as onCreate did.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(myBroadcastReceiver);
        clearSelection();
        if (selectPresenter != null)
            selectPresenter.release();
        bottomBarPresenter.onDestory();

        NavOrgHelper.clearAll();
    }

    /**
     * Back is always consumed and handled by handleBack; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A relaunch carrying cmdFinish set to true closes this screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean cmdFinish = intent.getBooleanExtra("cmdFinish", false);
            if (cmdFinish) {
                finish();
            }
        }
    }

    /**
     * Reports to the application that this screen is no longer visible; onResume reports the
     * opposite.
     */
    @Override
    protected void onPause() {
        super.onPause();

        EContactApplication.setActivityInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EContactApplication.setActivityVisible();
    }

    /**
     * light_app_share and its cancel call finish, which saves the keyboard flag;
     * please_finish_yourself uses superFinish. Both check isFinishing so a second finish is not
     * started. An invite-join success finishes only when no resultGroup was set.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("light_app_share") || intent.getAction().equals("light_app_share_cancel")) {
                if (!isFinishing()) {
                    finish();
                }
            } else if ("please_finish_yourself".equals(intent.getAction())) {
                if (!isFinishing()) {
                    superFinish();
                }
            } else if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                if (intent != null) {
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    if (resultGroup == null && isSuccess) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Runs on each change and shows the clear button only when the box has text; it reads the box
     * itself rather than the text argument.
     */
    @Override
    public void onTextInput(String text) {
        String input = searchEdit.getText().toString();
        if (input != null && input.length() > 0) {
            searchClearBtn.setVisibility(View.VISIBLE);
        } else {
            searchClearBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Settled text is trimmed, so two spaces, li and a space become li. Non-empty text goes to
     * updateSelectRange in range mode and returns early, skipping the cursor move; otherwise it
     * becomes searchKeyword for performSearch. Empty text hides the empty view and either resets
     * the range filter with the header restored or hides the results.
     */
    @Override
    public void onInputSettled(String text) {
        if (ignoreTextChange) {
            ignoreTextChange = false;
        } else {
            String keyWord = text.toString().trim();
            if (keyWord.length() > 0) {
                if (!StringUtils2.isEmpty(selectRange)) {
                    selectPresenter.updateSelectRange(keyWord);
                    return;
                }
                searchKeyword = keyWord;
                performSearch();
            } else {
                searchTipHelper.hideEmptyView();
                if (!StringUtils2.isEmpty(selectRange)) {
                    selectPresenter.updateSelectRange(keyWord);
                    headerRoot.setVisibility(headerHidden ? View.GONE : View.VISIBLE);
                } else {
                    hideSearchResults();
                }
            }
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

    /**
     * Upper selection limit from options, -1 until applySelectOptions sets it.
     */
    private int maxSelectCount = -1;

    /**
     * Builds a new GroupAddPresenter for each call, attaches this activity as its view and passes
     * all arguments through unchanged.
     */
    @Override
    public void handleIntent(Intent data, ChatGroup group, int TYPE_BOTTOM_BACK_TO_SELECT,
                             String personContactSelectExtras,boolean isNeedTop) {
        GroupAddPresenter groupAddPresenter = new GroupAddPresenter();
        groupAddPresenter.setView(this);
        groupAddPresenter.handleContactSelection(data, group, TYPE_BOTTOM_BACK_TO_SELECT,
                personContactSelectExtras,isNeedTop);
    }
}

/*
 * Lets the user pick people from the phone's contacts, with a header of invite shortcuts, a
 * horizontal strip of chosen people and a confirm button. Boolean extras read from the launching
 * intent pick the mode, and that mode decides which header rows show, how the presenter starts and
 * what confirm does. Two lists are kept in step: selectedPersons holds the ticked PhoneContact
 * rows, and selectedContacts holds the Person objects shown in the strip and counted on the
 * button. The presenter builds each Person from a row through toMember, and it calls back into
 * this activity through the SelectableListView methods. onCreate must read the extras and find the
 * views before the header, footer, adapters, listeners and presenter are built, because each later
 * step uses what the earlier ones set up.
 */
package com.galvonex.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.EditionUtils;
import com.galvonex.contact.adapter.ContactListAdapter;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.view2.SelectableListView;
import com.galvonex.ui.contract.PersonSelectView;
import com.galvonex.ui.presenter.ContactSelectPresenterImpl;
import com.galvonex.utils.AnalyticsHelper;
import com.galvonex.framework.router.RouteBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通信录人员选择界面
 */
public class MobileContactSelectorActivity extends SwipeBackActivity implements View.OnClickListener, SelectableListView {
    IndexableListView contactListView;
    TextView searchButton;
    EditText searchEdit;
    ImageView searchClearButton;

    private View headerView;
    LinearLayout headerRoot;
    LinearLayout invitePhoneLayout;
    RelativeLayout wechatInviteLayout;
    LinearLayout mobileContactsLayout;
    LinearLayout inputPhoneInviteLayout;
    LinearLayout addNameCardLayout;

    private HorizontalListView selectedListView;
    RelativeLayout bottomLayout;
    TextView confirmButton;
    LinearLayout permissionFooter;
    LinearLayout permissionRoot;

    private TextView tipText;
    /**
     * Backs the contact adapter directly, so it must only be changed in place (clear or addAll);
     * assigning a new list would leave the adapter showing the old one.
     */
    List<PhoneContact> allContacts;
    ContactListAdapter contactAdapter;
    private SelectedPersonAdapter selectedPersonAdapter;
    /**
     * Ticked rows in the contact list. Matching is done by id, and the ids carry the suffix added
     * in toggleContactSelection.
     */
    private List<PhoneContact> selectedPersons;
    /**
     * People shown in the bottom strip and counted on the confirm button. It can also hold people
     * typed in by phone number, who have no row in the contact list.
     */
    private ArrayList<Person> selectedContacts;
    // 配合presenter设置群组的邀请状态
    private ChatGroup groupInfo;

    /**
     * Used for both launches of InvitesPhoneNumberActivity; onActivityResult handles only case 1,
     * so this value and that case must stay the same.
     */
    public final int requestCode = 1;

    private boolean fromPersonSelect = false;
    private boolean fromCreateCompany = false;
    private boolean fromAddExtFriend = false;
    /**
     * When true, the confirm button stays enabled even when nothing is selected.
     */
    private boolean showBottomBtnWhenEmpty = false;
    private boolean fromCreateOrAddInGroup = false;
    private boolean fromJsAndMeeting = false;

    PersonSelectView presenter;

    /**
     * Must run after the header and footer are added to the list view. It puts checkboxes on the
     * rows, or invite buttons instead of checkboxes when launched to add external friends.
     */
    private void initAdapters() {
        allContacts = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        contactAdapter = new ContactListAdapter(this, allContacts);
        contactAdapter.setShowInviteButton(false);
        contactAdapter.setShowCheckbox(true);
        contactListView.setAdapter(contactAdapter);

        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedContacts);
        if (fromAddExtFriend) {
            contactAdapter.setShowInviteButton(true);
            contactAdapter.setShowCheckbox(false);
        }
        selectedListView.setAdapter(selectedPersonAdapter);
    }

    /*
     * 移除选择的联系人,更新底部ui
     */
    private void removeSelectedContact(Person person) {
        // Removes a person from the strip and unticks the matching row by id. If the id is empty
        // it returns before the button is updated, so the button keeps its old label and count.
        if (person == null || selectedContacts == null) {
            return;
        }
        if (selectedContacts.contains(person)) {
            selectedContacts.remove(person);
        }
        selectedPersonAdapter.notifyDataSetChanged();
        String id = person.id;
        if (StringUtils2.isEmpty(id)) {
            return;
        }
        // Unticks at most one row, the first whose id equals the Person's id; a person entered by
        // phone number matches no row, so the list only refreshes.
        if (selectedPersons != null) {
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (selectedPersons.get(i).getId().equals(id)) {
                    selectedPersons.remove(i);
                    break;
                }
            }
            contactAdapter.setSelectedContacts(selectedPersons);
            contactAdapter.notifyDataSetChanged();
        }
        updateConfirmButton(selectedContacts);
    }

    // 搜索关键词监听
    private void setupSearchWatcher() {
        // Shows the clear button whenever the box holds any text. After each edit, the trimmed
        // text goes to the presenter's showError, which leads back into this activity's callbacks.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = searchEdit.getText().toString();
                if (s1 != null && s1.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyString = s.toString().trim();
                presenter.showError(keyString);
            }
        });
    }

    /**
     * Must run last in onCreate, since the presenter calls back into views and adapters that must
     * already exist. In group or JS/meeting mode it calls loadRecent; otherwise it sets the
     * loading flag to false, and in add-friend mode it also sets the empty flag to true.
     */
    private void initPresenter() {
        presenter = new ContactSelectPresenterImpl(this);
        presenter.setCallback(this);
        if (fromCreateOrAddInGroup || fromJsAndMeeting) {
            presenter.loadRecent();
        } else {
            if (fromAddExtFriend) {
                presenter.setEmpty(true);
                presenter.setLoading(false);
            } else {
                presenter.setLoading(false);
            }
        }
    }

    private void setupListeners() {
        wechatInviteLayout.setOnClickListener(this);
        mobileContactsLayout.setOnClickListener(this);
        inputPhoneInviteLayout.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        invitePhoneLayout.setOnClickListener(this);
        addNameCardLayout.setOnClickListener(this);
        // The position includes header rows, so the header count is subtracted. With one header,
        // tapping position 1 selects allContacts[0]; a tap on the header itself, or any tap while
        // the list is empty, does nothing.
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view == headerView || allContacts.size() <= 0) {
                    return;
                }
                int headSize = contactListView.getHeaderViewsCount();
                PhoneContact p = allContacts.get(position - headSize);
                if (p != null) {
                    toggleContactSelection(p);
                }
            }
        });
        // Tapping a chip in the strip removes that person and unticks the matching row.
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Person person = selectedContacts.get(position);
                removeSelectedContact(person);
            }
        });

        // The adapter supplies the position, and it is used as an index into allContacts with no
        // header offset. The presenter receives the contact, and in add-friend mode the tap is
        // also logged.
        contactAdapter.setOnInviteClickListener(new ContactListAdapter.OnInviteClickListener() {
            @Override
            public void onInviteClick(int position) {
                if (position >= 0 && !allContacts.isEmpty()) {
                    PhoneContact phoneContact = allContacts.get(position);
                    if (phoneContact != null) {
                        presenter.removeItem(phoneContact);
                        if (fromAddExtFriend) {
                            AnalyticsHelper.logEvent("exfriend_invite_Contacts");
                        }
                    }
                }
            }
        });
    }

    /**
     * Every flag defaults to false, so a launch without extras gives plain selection with the
     * header shown and confirm going through the presenter.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        fromPersonSelect = intent.getBooleanExtra("intent_isfrom_personcontactselect", false);
        fromCreateCompany = intent.getBooleanExtra("intent_isfrom_create_company", false);
        fromAddExtFriend = intent.getBooleanExtra("intent_isfrom_newsmsgfragment_add_extfriend", false);
        showBottomBtnWhenEmpty = intent.getBooleanExtra("is_show_bottom_btn_selected_empty", false);
        fromCreateOrAddInGroup = intent.getBooleanExtra("intent_is_from_create_or_addperson_in_group", false);
        fromJsAndMeeting = intent.getBooleanExtra("INTENT_IS_FORM_JS_AND_MEETING", false);
    }

    /**
     * Each mode block below runs in turn, so a later block wins where two of them set the same
     * view. It hides bottomLayout, which is why initViews must run first. The name-card row is
     * hidden in the mixed edition.
     */
    private void initHeaderView() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = (LinearLayout) mInflater.inflate(R.layout.act_mobilecontact_selector_header, null);
        headerRoot = headerView.findViewById(R.id.ll_selector_header_root);
        invitePhoneLayout = headerView.findViewById(R.id.ll_invite_phone_number);
        wechatInviteLayout = headerView.findViewById(R.id.ll_wechat_invite);
        mobileContactsLayout = headerView.findViewById(R.id.ll_mobile_contacts);
        inputPhoneInviteLayout = headerView.findViewById(R.id.ll_input_phoneinvite);
        tipText = headerView.findViewById(R.id.tv_mobile_contactinvite_tip);
        addNameCardLayout = headerView.findViewById(R.id.ll_add_extraf_namecard);
        tipText.setVisibility(View.VISIBLE);
        mobileContactsLayout.setVisibility(View.GONE);
        contactListView.addHeaderView(headerView);
        if (fromPersonSelect) {
            headerRoot.setVisibility(View.GONE);
        }
        if (fromCreateCompany) {
            headerRoot.setVisibility(View.GONE);
            invitePhoneLayout.setVisibility(View.VISIBLE);
        }
        if (fromAddExtFriend) {
            tipText.setVisibility(View.GONE);
            addNameCardLayout.setVisibility(EditionUtils.isMixed() ? View.GONE : View.VISIBLE);
            mobileContactsLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
        if (fromCreateOrAddInGroup || fromJsAndMeeting) {
            headerRoot.setVisibility(View.GONE);
            invitePhoneLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(SystemUtils.getString2(R.string.extfriend_mobile_contact));
        }
    }

    /**
     * In person-select mode the chosen people go to the caller through the SelectedPersonStore
     * singleton rather than intent extras, and the result intent is left empty. In other modes the
     * screen just closes.
     */
    private void finishWithResult() {//如果是单纯的选人返回
        if (fromPersonSelect) {
            Intent intent = new Intent();
            if (selectedContacts != null) {
                SelectedPersonStore.getInstance().setObject(selectedContacts);
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The permission footer starts hidden; setConfirmVisible shows or hides it.
     */
    private void initPermissionFooter() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        permissionFooter = (LinearLayout) mInflater.inflate(R.layout.mobile_contact_selector_permission, null);
        permissionRoot = permissionFooter.findViewById(R.id.ll_mobile_permission_root);
        permissionRoot.setVisibility(View.GONE);
        permissionFooter.setVisibility(View.GONE);
        contactListView.addFooterView(permissionFooter);
    }

    /**
     * The confirm button starts disabled and is only enabled once updateConfirmButton sees a
     * selection. The touch listener hides the keyboard and returns false, so scrolling and item
     * clicks still go through.
     */
    private void initViews() {
        contactListView = findViewById(R.id.lv_cloudhub_all);
        contactListView.setDivider(null);
        contactListView.setDividerHeight(0);
        contactListView.setFastScrollEnabled(true);

        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = findViewById(R.id.txtSearchedit);
        searchClearButton = findViewById(R.id.search_header_clear);

        selectedListView = findViewById(R.id.hlv_selected_person);
        confirmButton = findViewById(R.id.confirm_btn);
        bottomLayout = findViewById(R.id.person_select_bottom_layout);

        confirmButton.setFocusable(false);
        confirmButton.setClickable(false);
        confirmButton.setEnabled(false);

        setupSearchWatcher();
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideKeyboard(MobileContactSelectorActivity.this);
                return false;
            }
        });
    }

    /**
     * With three people selected, the button is enabled and its label is formatted with 3; with
     * none, it is disabled and shows the default text. If showBottomBtnWhenEmpty is set, the
     * button is enabled again afterwards, but the default label stays.
     */
    private void updateConfirmButton(List<Person> list) {
        if (list != null && list.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setFocusable(true);
            confirmButton.setText(getString(R.string.personcontactselect_btn_text_with_size, list.size()));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setFocusable(false);
            confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
        }
        if (showBottomBtnWhenEmpty) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setFocusable(true);
        }
    }

    /**
     * Launches in JS/meeting mode, so the presenter calls loadRecent, the header shows the
     * phone-number invite row, and confirm returns the selection through SelectedPersonStore.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity,MobileContactSelectorActivity.class);
        intent.putExtra("INTENT_IS_FORM_JS_AND_MEETING", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean hasSelection() {
        return isFinishing();
    }

    @Override
    public void addGroup(ChatGroup chatGroup) {
        this.groupInfo = chatGroup;
    }

    /**
     * The id suffix is added only once, so a second tap on the same row leaves an id like
     * "42_yzjend" as it is and still matches the stored entry. The row is ticked or unticked
     * first, then the Person built by the presenter is added to or removed from the strip, so both
     * lists flip together.
     */
    private void toggleContactSelection(PhoneContact p) {
        if (p == null || selectedPersons == null) return;

        if (!p.getId().endsWith("_yzjend"))
            p.setId(p.getId() + "_yzjend");
        boolean isItemSelected = presenter.isItemSelected(p, selectedPersons);
        if (isItemSelected) {
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (selectedPersons.get(i).getId().equals(p.getId())) {
                    selectedPersons.remove(i);
                    break;
                }
            }
        } else {
            selectedPersons.add(p);
        }
        contactAdapter.setSelectedContacts(selectedPersons);
        contactAdapter.notifyDataSetChanged();

        //同时要处理下面已选择的部分
        Person addOrRemovePerson = presenter.toMember(p);
        if (addOrRemovePerson != null && selectedContacts != null) {
            boolean isMemberSelected = presenter.isMemberSelected(addOrRemovePerson, selectedContacts);
            if (isMemberSelected) {
                for (int i = 0; i < selectedContacts.size(); i++) {
                    if (selectedContacts.get(i).id.equals(addOrRemovePerson.id)) {
                        selectedContacts.remove(i);
                        break;
                    }
                }
            } else {
                selectedContacts.add(addOrRemovePerson);
            }
            selectedPersonAdapter.notifyDataSetChanged();
        }
        updateConfirmButton(selectedContacts);
    }

    /**
     * Any non-null list, even an empty one, replaces the strip's contents, because size is never
     * negative.
     */
    @Override
    public void showSelectedMembers(List<Person> memberList) {
        if (memberList != null && memberList.size() >= 0) {
            if (selectedContacts == null) {
                selectedContacts = new ArrayList<>();
            }
            selectedContacts.clear();
            selectedContacts.addAll(memberList);
            selectedPersonAdapter.notifyDataSetChanged();
            updateConfirmButton(selectedContacts);
        }
    }

    /**
     * Unlike showSelectedMembers, an empty list is ignored here, so the ticked rows stay as they
     * were.
     */
    @Override
    public void showSelectedItems(List<PhoneContact> items) {
        if (items != null && items.size() > 0) {
            if (selectedPersons == null) {
                selectedPersons = new ArrayList<>();
            }
            selectedPersons.clear();
            selectedPersons.addAll(items);
            contactAdapter.setSelectedContacts(selectedPersons);
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.personcontactselect_default_title));
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    public void setConfirmVisible(boolean isShow) {
        if (isShow) {
            permissionFooter.setVisibility(View.VISIBLE);
            permissionRoot.setVisibility(View.VISIBLE);
        } else {
            permissionFooter.setVisibility(View.GONE);
            permissionRoot.setVisibility(View.GONE);
        }
    }

    /**
     * If a row with the same id exists, it sets inviteStauts to 2 on the passed contact object and
     * redraws the list; otherwise it only redraws.
     */
    @Override
    public void removeItem(com.melvenix.android.domain.PhoneContact contact) {
        if (contact == null || allContacts == null) {
            return;
        }
        for (int i = 0; i < allContacts.size(); i++) {
            if (contact.getId().equals(allContacts.get(i).getId())) {
                contact.inviteStauts = 2;
                break;
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    String name = data.getStringExtra("result_name_back");
                    String phone = data.getStringExtra("result_phone_back");
                    Person person = new Person();
                    String id = "" + System.currentTimeMillis();
                    person.id = id;
                    person.defaultPhone =  phone;
                    person.name = StringUtils2.isEmpty(name) ? phone : name;
                    if (selectedContacts == null) {
                        selectedContacts = new ArrayList<>();
                    }
                    selectedContacts.add(person);
                    selectedPersonAdapter.notifyDataSetChanged();
                    updateConfirmButton(selectedContacts);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Entry point for the header rows, the search clear button and the confirm button; which
        // action runs depends on the mode flags read from the intent.
        switch (v.getId()) {
            case R.id.ll_wechat_invite:
                // 微信邀请
                if(fromAddExtFriend) {
                    presenter.loadGroups();
                    AnalyticsHelper.logEvent("exfriend_invite_wechat");
                }else {
                    presenter.removeGroup(groupInfo);
                }
                break;
            // In add-friend mode this calls loadMembers on the presenter; otherwise it opens the
            // phone-number screen, whose reply comes back to onActivityResult.
            case R.id.ll_input_phoneinvite:
                if(fromAddExtFriend) {
                    presenter.loadMembers();
                }else {
                    Intent intent = new Intent();
                    intent.setClass(this, InvitesPhoneNumberActivity.class);
                    intent.putExtra("intent_is_from_mobilecontactselector", true);
                    startActivityForResult(intent, requestCode);
                }
                break;
            case R.id.ll_add_extraf_namecard:
                CameraFetureBizActivity.launchCardRecognize(this);
                AnalyticsHelper.logEvent("exfriend_invite_mycard");
                break;
            case R.id.ll_invite_phone_number:
                Intent IntentForPhoneNumber = new Intent();
                IntentForPhoneNumber.setClass(this, InvitesPhoneNumberActivity.class);
                IntentForPhoneNumber.putExtra("intent_is_from_mobilecontactselector", true);
                startActivityForResult(IntentForPhoneNumber, requestCode);
                break;
            case R.id.search_header_clear:
                searchEdit.setText("");
                break;
            // Outside person-select and JS/meeting modes, confirm hands the group and the selected
            // people to the presenter. In those two modes it returns the selection through
            // SelectedPersonStore, adds an extra that the back path lacks, and reports success to
            // the route callback whose id came with the launching intent.
            case R.id.confirm_btn:
                if (!fromPersonSelect && !fromJsAndMeeting) {
                    presenter.addGroup(groupInfo);
                    presenter.showMemberList(selectedContacts);
                } else {//如果是单纯的选人返回
                    Intent it = new Intent();
                    SelectedPersonStore.getInstance().setObject(selectedContacts);
                    it.putExtra("intent_is_confirm_to_end", true);
                    setResult(RESULT_OK, it);
                    finish();
                    String grpId = getIntent().getStringExtra("callback_id");
                    RouteBuilder.deliverSuccess(grpId, null);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilecontact_selector);
        initTitleBar(this);
        readIntentExtras();
        initViews();
        initHeaderView();
        initPermissionFooter();
        initAdapters();
        setupListeners();
        initPresenter();
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galvonex.share.invitejoingroup");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the broadcast's isSuccess flag, defaulting to false, together with the stored
            // group to the presenter.
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                if (intent != null) {
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    presenter.setGroupState(isSuccess, groupInfo);
                }
            }
        }
    };

    @Override
    public void showHint(String key) {
        if (StringUtils2.isEmpty(key) || contactListView == null || contactAdapter == null){
            return;
        }
        contactAdapter.setSectionLetters(key);
        if (contactListView.getmScroller() != null) {
            contactListView.getmScroller().setSections((String[]) contactAdapter.getSections());
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void showTitle(String emptyText) {
        if(!StringUtils2.isEmpty(emptyText)) {
            ToastUtils.showShortToast(this, emptyText);
        }
    }

    @Override
    public void showItems(List<PhoneContact> mLists, boolean isError) {
        if (mLists != null && mLists.size() > 0) {
            if (allContacts != null) {
                allContacts.clear();
                allContacts.addAll(mLists);
            }
        } else {
            if (isError && allContacts != null) {
                allContacts.clear();
            }
        }
        contactAdapter.notifyDataSetChanged();
    }
}

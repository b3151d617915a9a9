/*
 * Hosts a screen for inviting outside contacts: a list of phone contacts with a header of invite
 * entries, a search box, and a horizontal strip of chosen people. Two selection lists are kept
 * side by side. selectedContacts holds the PhoneContact items that the list adapter marks as
 * chosen. selectedList holds the Person entries shown in the strip and counted on the confirm
 * button. The presenter gets this fragment as its callback and pushes data back through showItems,
 * showSelectedItems, showSelectedMembers, showHint, showTitle, removeItem and addGroup.
 * onViewCreated sets the order: views, header, footer, adapters, listeners, then the presenter.
 */
package com.galvonex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.EditionUtils;
import com.galvonex.contact.adapter.ContactListAdapter;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.contract.PersonSelectView;
import com.galvonex.ui.presenter.ContactSelectPresenterImpl;
import com.galvonex.ui.view2.SelectableListView;
import com.galvonex.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请外部好友的页面
 */
public class InviteExtfriendFragment extends KDBaseFragment implements View.OnClickListener, SelectableListView {


    /**
     * Passed to startActivityForResult for the phone-number screen; onActivityResult matches the
     * literal 1, so the two must stay equal.
     */
    public final int requestCode = 1;
    /**
     * Shared by reference with contactAdapter, and showItems refills it in place, so the adapter
     * always reads the current rows; item clicks index into it after the header offset is removed.
     */
    List<PhoneContact> contactList;
    TextView searchButton;
    RelativeLayout bottomLayout;
    EditText searchInput;
    ImageView searchClear;
    IndexableListView contactListView;
    TextView confirmButton;
    ContactListAdapter contactAdapter;
    PersonSelectView presenter;
    LinearLayout footerView;
    LinearLayout headerRoot;
    LinearLayout invitePhoneLayout;
    RelativeLayout wechatInviteLayout;
    LinearLayout mobileContactsLayout;
    LinearLayout inputPhoneLayout;
    LinearLayout permissionLayout;
    LinearLayout namecardLayout;
    private View rootView;
    private ArrayList<Person> selectedList;
    private List<PhoneContact> selectedContacts;
    private HorizontalListView selectedListView;
    private SelectedPersonAdapter selectedAdapter;
    private ChatGroup groupInfo;
    private TextView tipView;
    private View headerView;
    /**
     * On the invite-join-group action, hands the presenter the isSuccess extra (false when absent)
     * together with the group last stored by addGroup.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                if (intent == null) {
                    return;
                }
                //群邀请状态返回
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                presenter.setGroupState(isSuccess, groupInfo);
            }
        }
    };

    /**
     * Must run after initViews, which finds both list views, and after initHeaderView, because
     * older ListView versions only accept header views added before setAdapter. Both adapters wrap
     * the fragment's own lists, so later edits to those lists only need a notifyDataSetChanged.
     */
    private void initAdapters() {


        contactList = new ArrayList<PhoneContact>();

        selectedList = new ArrayList<Person>();
        selectedContacts = new ArrayList<>();
        contactAdapter = new ContactListAdapter(mActivity, contactList);
        // Rows show a per-contact invite button instead of a checkbox; the invite click is wired
        // in bindListeners.
        contactAdapter.setShowInviteButton(true);
        contactAdapter.setShowCheckbox(false);
        contactListView.setAdapter(contactAdapter);


        selectedAdapter = new SelectedPersonAdapter(mActivity, selectedList);
        selectedListView.setAdapter(selectedAdapter);


    }

    /**
     * Drops the person from the strip, then unmarks at most one contact: the first entry in
     * selectedContacts whose id equals person.id exactly. Entries added in onActivityResult have
     * timestamp ids that match no contact, so for them only the strip and the button change.
     */
    private void removeSelectedPerson(Person person) {

        if (person != null && selectedList != null) {

            if (selectedList.contains(person)) {
                selectedList.remove(person);
            }

            selectedAdapter.notifyDataSetChanged();

            String id = person.id;

            if (!StringUtils2.isEmpty(id)) {


                if (selectedContacts != null) {
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        if (selectedContacts.get(i).getId().equals(id)) {
                            selectedContacts.remove(i);
                            break;
                        }
                    }

                    contactAdapter.setSelectedContacts(selectedContacts);
                    contactAdapter.notifyDataSetChanged();
                }

                updateConfirmButton(selectedList);
            }

        }
    }

    /**
     * Registers this fragment as the presenter's callback, so the presenter can call the view
     * methods below from then on.
     */
    private void initPresenter() {
        presenter = new ContactSelectPresenterImpl(mActivity);
        presenter.setCallback(this);
        presenter.setEmpty(true);
        presenter.setLoading(false);
    }

    /**
     * Uses the header layouts and contactAdapter, so it must run after initHeaderView and
     * initAdapters.
     */
    private void bindListeners() {
        wechatInviteLayout.setOnClickListener(this);
        mobileContactsLayout.setOnClickListener(this);
        inputPhoneLayout.setOnClickListener(this);
        searchClear.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        invitePhoneLayout.setOnClickListener(this);
        namecardLayout.setOnClickListener(this);


        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header rows. For example, with one header, position 1 gives
                // index 0. A footer click gives index == contactList.size() and is ignored by the
                // bounds check.
                if (view != headerView && contactList.size() > 0) {

                    int index = position - contactListView.getHeaderViewsCount();
                    if (index < 0 || index >= contactList.size()) {
                        return;
                    }
                    PhoneContact item = contactList.get(index);

                    if (item != null) {
                        toggleContact(item);
                    }
                }
            }
        });

        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The strip adapter wraps selectedList itself, so the clicked position indexes
                // that list directly.
                Person person = selectedList.get(position);

                removeSelectedPerson(person);
            }
        });

        contactAdapter.setOnInviteClickListener(new ContactListAdapter.OnInviteClickListener() {
            @Override
            public void onInviteClick(int position) {

                // The adapter reports the row position within contactList, so no header offset is
                // subtracted here.
                if (position < 0 || contactList.isEmpty()) {
                    return;
                }

                PhoneContact phoneContact = contactList.get(position);
                if (phoneContact != null) {
                    presenter.removeItem(phoneContact);
                    AnalyticsHelper.logEvent("exfriend_invite_Contacts");
                }
            }
        });

    }

    private void handleIntent() {

        Intent intent = mActivity.getIntent();

        if (intent == null) {
            return;
        }


    }

    /**
     * Inflates the invite-entry header and attaches it to the contact list. bottomLayout must
     * already be found by initViews. After this runs, the tip and the mobile-contacts entry are
     * hidden, and the name-card entry is shown unless EditionUtils.isMixed() is true.
     */
    private void initHeaderView() {
        headerView = (LinearLayout) ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.act_mobilecontact_selector_header, null);
        headerRoot = (LinearLayout) headerView.findViewById(R.id.ll_selector_header_root);
        invitePhoneLayout = (LinearLayout) headerView.findViewById(R.id.ll_invite_phone_number);
        wechatInviteLayout = (RelativeLayout) headerView.findViewById(R.id.ll_wechat_invite);
        mobileContactsLayout = (LinearLayout) headerView.findViewById(R.id.ll_mobile_contacts);
        inputPhoneLayout = (LinearLayout) headerView.findViewById(R.id.ll_input_phoneinvite);
        tipView = (TextView) headerView.findViewById(R.id.tv_mobile_contactinvite_tip);
        namecardLayout = (LinearLayout) headerView.findViewById(R.id.ll_add_extraf_namecard);

        tipView.setVisibility(View.VISIBLE);
        mobileContactsLayout.setVisibility(View.GONE);

        contactListView.addHeaderView(headerView);

        tipView.setVisibility(View.GONE);
        if (EditionUtils.isMixed()) {
            namecardLayout.setVisibility(View.GONE);
        } else {
            namecardLayout.setVisibility(View.VISIBLE);
        }

        mobileContactsLayout.setVisibility(View.GONE);

        // Hiding the bottom bar keeps the confirm button off screen, although updateConfirmButton
        // still updates its state.
        bottomLayout.setVisibility(View.GONE);

    }

    /**
     * Each edit sends the trimmed text to presenter.showError. The clear icon depends on the
     * untrimmed text: typing two spaces sends "" to the presenter but still shows the icon.
     */
    private void initSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable editable) {
                String queryText = editable.toString().trim();
                presenter.showError(queryText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String drawableSearch = searchInput.getText().toString();
                if (drawableSearch != null && drawableSearch.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The permission panel starts hidden; setConfirmVisible later shows or hides it.
     */
    private void initFooterView() {
        footerView = (LinearLayout) ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mobile_contact_selector_permission, null);
        permissionLayout = (LinearLayout) footerView.findViewById(R.id.ll_mobile_permission_root);
        permissionLayout.setVisibility(View.GONE);
        contactListView.addFooterView(footerView);
    }

    /**
     * The confirm button starts disabled until updateConfirmButton sees at least one selected
     * person.
     */
    private void initViews() {

        contactListView = (IndexableListView) rootView.findViewById(R.id.lv_cloudhub_all);
        contactListView.setDivider(null);
        contactListView.setDividerHeight(0);
        contactListView.setFastScrollEnabled(true);

        searchButton = (TextView) rootView.findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchInput = (EditText) rootView.findViewById(R.id.txtSearchedit);
        searchClear = (ImageView) rootView.findViewById(R.id.search_header_clear);

        selectedListView = (HorizontalListView) rootView.findViewById(R.id.hlv_selected_person);

        confirmButton = (TextView) rootView.findViewById(R.id.confirm_btn);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.person_select_bottom_layout);

        confirmButton.setFocusable(false);
        confirmButton.setClickable(false);

        confirmButton.setEnabled(false);

        initSearchWatcher();

        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the list still scroll and take clicks after the keyboard is
                // hidden.
                ActivityUtils.hideKeyboard(mActivity);

                return false;
            }
        });

    }

    /**
     * With a non-empty list, the label is prefix string + count + suffix string; three selections
     * put "3" between the two resources. A null or empty list disables the button and restores the
     * default label.
     */
    private void updateConfirmButton(List<Person> selectedList) {

        if (selectedList != null && selectedList.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setFocusable(true);

            confirmButton.setText(getString(R.string.personcontactselect_btnText_circle) + selectedList.size() + getString(R.string.personcontactselect_only_circle));

        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setFocusable(false);
            confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
        }

    }

    /**
     * Tags the contact's id with "_yzjend" once; the endsWith check stops a second toggle from
     * adding it again. Because the id is changed on the shared object, the list row keeps that id
     * afterwards. The contact is then toggled in selectedContacts according to
     * presenter.isItemSelected. Its Person form from presenter.toMember is toggled separately in
     * selectedList according to presenter.isMemberSelected. In both lists a removal deletes only
     * the first entry with an equal id.
     */
    private void toggleContact(PhoneContact item) {

        if (item != null && selectedContacts != null) {

            if (!item.getId().endsWith("_yzjend")) {
                item.setId(item.getId() + "_yzjend");
            }

            boolean isSelected = presenter.isItemSelected(item, selectedContacts);

            if (isSelected) {
                //移除
                for (int i = 0; i < selectedContacts.size(); i++) {
                    if (selectedContacts.get(i).getId().equals(item.getId())) {
                        selectedContacts.remove(i);
                        break;
                    }
                }
            } else {
                selectedContacts.add(item);
            }

            contactAdapter.setSelectedContacts(selectedContacts);
            contactAdapter.notifyDataSetChanged();

            Person selectedPerson = presenter.toMember(item);

            if (selectedPerson != null && selectedList != null) {

                boolean isContains = presenter.isMemberSelected(selectedPerson, selectedList);
                if (isContains) {

                    for (int i = 0; i < selectedList.size(); i++) {
                        if (selectedList.get(i).id.equals(selectedPerson.id)) {
                            selectedList.remove(i);
                            break;
                        }
                    }

                } else {
                    selectedList.add(selectedPerson);
                }

                selectedAdapter.notifyDataSetChanged();

            }

            updateConfirmButton(selectedList);


        }
    }

    /**
     * Returns false whatever the selection lists contain.
     */
    @Override
    public boolean hasSelection() {
        return false;
    }

    /**
     * Kept for the broadcast receiver, which passes it back to presenter.setGroupState.
     */
    @Override
    public void addGroup(ChatGroup group) {
        this.groupInfo = group;
    }

    /**
     * Replaces the marked contacts in place. A null or empty list leaves the current marks
     * unchanged.
     */
    @Override
    public void showSelectedItems(List<PhoneContact> item) {
        if (item != null && item.size() > 0) {
            if (selectedContacts == null) {
                selectedContacts = new ArrayList<>();
            }

            selectedContacts.clear();
            selectedContacts.addAll(item);
            contactAdapter.setSelectedContacts(selectedContacts);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Accepts any non-null list, including an empty one. An empty list therefore clears the strip
     * and resets the confirm button.
     */
    @Override
    public void showSelectedMembers(List<Person> items) {

        if (items != null && items.size() >= 0) {
            if (selectedList == null) {
                selectedList = new ArrayList<>();
            }

            selectedList.clear();
            selectedList.addAll(items);
            selectedAdapter.notifyDataSetChanged();

            updateConfirmButton(selectedList);

        }
    }

    /**
     * Toggles the permission panel in the list footer, not the confirm button.
     */
    @Override
    public void setConfirmVisible(boolean visible) {
        if (visible) {
            permissionLayout.setVisibility(View.VISIBLE);
        } else {
            permissionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * If any listed contact has the same id, sets inviteStauts to 2 on the given item. The adapter
     * is refreshed either way so the row redraws.
     */
    @Override
    public void removeItem(PhoneContact item) {

        if (item == null || contactList == null) {
            return;
        }


        for (int i = 0; i < contactList.size(); i++) {
            if (item.getId().equals(contactList.get(i).getId())) {
                item.inviteStauts = 2;
                break;
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Handles the result of InvitesPhoneNumberActivity, which was started with requestCode from
     * onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:

                if (data != null && mActivity.RESULT_OK == resultCode) {
                    String resultName = data.getStringExtra("result_name_back");
                    String resultPhone = data.getStringExtra("result_phone_back");

                    Person item = new Person();


                    // A millisecond timestamp serves as the id because a manually entered number
                    // has no contact id. Two entries made in the same millisecond would share one.
                    item.id = System.currentTimeMillis() + "";
                    item.defaultPhone = resultPhone;
                    // Without a returned name, the phone number doubles as the display name in the
                    // strip.
                    if (StringUtils2.isEmpty(resultName)) {
                        item.name = resultPhone;
                    } else {
                        item.name = resultName;
                    }
                    if (selectedList == null) {
                        selectedList = new ArrayList<Person>();

                    }
                    selectedList.add(item);
                    selectedAdapter.notifyDataSetChanged();
                    updateConfirmButton(selectedList);
                }


                break;
            default:
                break;
        }
    }

    /**
     * The phone-number entry expects its result back in onActivityResult. The clear icon empties
     * the search box, which fires the watcher, so the presenter receives "" and the icon hides.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_wechat_invite:
                presenter.loadGroups();
                AnalyticsHelper.logEvent("exfriend_invite_wechat");
                break;
            case R.id.ll_input_phoneinvite:
                presenter.loadMembers();
                break;
            case R.id.ll_add_extraf_namecard:
                CameraFetureBizActivity.launchScan(mActivity);
                AnalyticsHelper.logEvent("exfriend_invite_mycard");
                break;
            case R.id.ll_invite_phone_number:
                Intent intent = new Intent();
                intent.setClass(mActivity, InvitesPhoneNumberActivity.class);
                intent.putExtra("intent_is_from_mobilecontactselector", true);
                startActivityForResult(intent, requestCode);
                break;
            case R.id.search_header_clear:
                searchInput.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * The layout is inflated without attaching it to the container, and the root is kept because
     * initViews looks up every child through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_extfriends,
                container, false);

        return rootView;
    }

    /**
     * The order matters: views first, then header and footer before the adapters are set, then
     * listeners that need the adapters, and the presenter last so its callbacks find everything
     * ready.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handleIntent();

        initViews();
        initHeaderView();
        initFooterView();
        initAdapters();
        bindListeners();


        initPresenter();

    }

    /**
     * Passes the key to the adapter as section letters and copies the adapter's sections into the
     * fast-scroll indexer when one exists; the cast needs getSections to return a String array.
     */
    @Override
    public void showHint(String key) {

        if (!StringUtils2.isEmpty(key) && contactListView != null && contactAdapter != null) {

            contactAdapter.setSectionLetters(key);

            if (contactListView.getmScroller() != null) {
                contactListView.getmScroller().setSections((String[]) contactAdapter.getSections());
            }
            contactAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the title as a short toast; null or empty titles are ignored.
     */
    @Override
    public void showTitle(String title) {

        if (!StringUtils2.isEmpty(title)) {
            ToastUtils.showShortToast(mActivity, title);
        }
    }

    /**
     * A non-empty batch replaces the rows in place. An empty or null batch clears them only while
     * isLoading is true; otherwise the old rows stay. The adapter is refreshed in every case.
     */
    @Override
    public void showItems(List<PhoneContact> items, boolean isLoading) {

        if (items != null && items.size() > 0) {
            if (contactList != null) {
                contactList.clear();
                contactList.addAll(items);

            }
        } else {
            if (isLoading && contactList != null) {
                contactList.clear();
            }
        }
        contactAdapter.notifyDataSetChanged();
    }
}

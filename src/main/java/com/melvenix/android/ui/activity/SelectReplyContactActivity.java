/*
 * Shows a group's members in an indexed, searchable list and lets the user pick some of them, open
 * a member's profile, or return one member as a mention, depending on intent flags. The list data,
 * the selection and the confirm, delete and add logic live in the presenter, which drives this
 * activity back through the ListContract.SelectContactView callbacks. Typing in the header search
 * box swaps the adapter between the presenter's full list and its search results. The title bar's
 * add button opens PersonContactsSelectActivity, and a successful result with either request code
 * is passed back to the presenter.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonListAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.search.ingroup.model.GroupMember;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择@回复人
 */
public class SelectReplyContactActivity extends SwipeBackActivity implements ListContract.SelectContactView, View.OnClickListener {
    /**
     * Request code used when the group's groupType is 2; it also makes openContactSelect send
     * "add" as the grouplist extra instead of "creates".
     */
    private int addRequestCode = 11;
    /**
     * Request code for every other group; onActivityResult forwards only these two codes, and only
     * with RESULT_OK.
     */
    private int createRequestCode = 12;
    public static final String administratorText = MelvenixApplication.getContext().getString(R.string.administrator);
    /**
     * Sort key of the phone contacts already using the app (ExtraFriednLoacalContactActivity sets
     * it); such rows are grouped on top and never serve as an index section target.
     */
    public static final String SPECIAL_SORT_KEY = MelvenixApplication.getContext().getString(R.string.contact_user_active_cloudhub);
    /**
     * Tracks the select-all checkbox; clicking selectAllImage passes its negation to selectAll,
     * and the presenter can read it through isAllSelected.
     */
    private boolean allSelected = false;
    /**
     * 是否显示群参与者
     */
    private boolean showGroupParticipants = false;
    /**
     * 选择成员时，不显示管理员
     */
    private boolean notShowManagers = false;
    /**
     * 是否是需要群成员删除操作
     */
    private boolean fromDeleteMember = false;

    private int selectModeSingle = 1;
    private int selectModeMulti = 2;
    /**
     * 是否是从session setting中过来
     */
    private boolean fromChatSetting = false;
    private ImageView selectAllImage;
    private TextView localLabel;
    private LoadingDialog loadingDialog = null;
    private PersonListAdapter participantAdapter;
    private SelectedPersonAdapter selectedAdapter;
    private ListContract.SelectContactPresenter presenter;
    View headerView;
    private TextView confirmButton;
    private IndexableListView listView;
    private RelativeLayout bottomLayout;
    private HorizontalListView selectedListView;
    private LinearLayout selectAllLayout;
    private View clearSearchButton;
    EditText searchEditText;
    /**
     * Set just before the search box is cleared after a list tap, so the watcher skips the filter
     * pass for that one change and leaves the adapter's member list and the searching flag as they
     * were.
     */
    private boolean ignoreNextTextChange = false;
    private boolean fromSearchConversation;
    /**
     * True while a non-empty query drives the list; onBackPressed uses it to leave search mode
     * instead of closing the page.
     */
    private boolean searching = false;
    /**
     * Expects the clicked view's tag to hold a Person and toggles that person in the presenter's
     * selection.
     */
    private View.OnClickListener selectedItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.toggleSelect((Person) v.getTag());
        }
    };

    /**
     * Marks the launch with "at" = true and slides the new page in from the right.
     */
    public static void launchForResult(Activity activity, String groupId, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, groupId).putExtra("at", true), requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private static Intent buildIntent(Activity activity, String groupId){
        return new Intent(activity, SelectReplyContactActivity.class).putExtra("groupId", groupId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_participants_timeline);
        initTitleBar(this);
        initViews();
        // These flags are read after initViews but before presenter.start, so they are set before
        // initAdapters and the item click handler read them.
        showGroupParticipants = getIntent().getBooleanExtra("intent_from_chatsetting_showgroupparticitpan", false);
        notShowManagers = getIntent().getBooleanExtra("intent_not_show_managers", false);
        fromChatSetting = getIntent().getBooleanExtra("intent_from_chatsetting", false);
        fromSearchConversation = getIntent().getBooleanExtra("intent_from_searchconversation", false);
        // the presenter registers itself on this view through onResult
        new GroupMemberSelectPresenter(SelectReplyContactActivity.this, getIntent());
        // The presenter constructor reaches this activity through onResult, so the presenter
        // field is set by the time start() runs. initViews must run before this, because callbacks
        // such as setConfirmText use the views without null checks.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the presenter stops any pending work once the page is
        // gone.
        presenter.cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds both adapters from the presenter's member and selection lists, so bindListeners must
     * only run once the presenter is set; with no group the adapter gets "" as its group id.
     */
    private void initAdapters() {
        participantAdapter = new PersonListAdapter(this, presenter.getAllMembers(), presenter.getSelectedMembers(),
                presenter.getGroup() == null ? "" : presenter.getGroup().groupId);
        // Work status appears only when no custom title was passed and
        // TeamSettings.isNewStatusSetting() is true.
        if (StringUtils2.isEmpty(getIntent().getStringExtra("title")) && TeamSettings.isNewStatusSetting()) {
            participantAdapter.setShowWorkStatus(true);
        } else {
            participantAdapter.setShowWorkStatus(false);
        }
        listView.setAdapter(participantAdapter);
        participantAdapter.setShowSections(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Checkboxes are hidden in profile-viewing mode, because taps there open a profile instead
        // of selecting.
        if (showGroupParticipants) {
            participantAdapter.setShowCheckBox(false);
        } else {
            participantAdapter.setShowCheckBox(true);
        }
        // Mention-picking mode also hides checkboxes and turns off the fast-scroll index that
        // initViews enabled.
        if (fromSearchConversation) {
            participantAdapter.setShowCheckBox(false);
            listView.setFastScrollEnabled(false);
        }
        selectedAdapter = new SelectedPersonAdapter(this, presenter.getSelectedMembers());
        selectedListView.setAdapter(selectedAdapter);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Read here because the back button handler below needs it.
        fromDeleteMember = getIntent().getBooleanExtra("intent_from_chatsetting_delete_member", false);
        String title = getIntent().getStringExtra("title");
        if (StringUtils2.isEmpty(title)) {
            titleBar.setTopTitle(getResources().getString(R.string.choose_mention_person_im));
        } else {
            titleBar.setTopTitle(title);
        }
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode the caller gets RESULT_OK with the presenter's deleted flag and
                // the group id; otherwise the page finishes without setting a result.
                if (fromDeleteMember) {
                    Intent data = new Intent();
                    data.putExtra("isDeleteMember", presenter.isMembersDeleted());
                    if (presenter.getGroup() != null) {
                        data.putExtra("groupChangeId", presenter.getGroup().groupId);
                    }
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setRightBtnText(getString(R.string.add));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only groupType 2 uses the add request code and reports the tracking event; any
                // other type, or no loaded group yet, uses the create code.
                if (presenter.getGroup() != null && presenter.getGroup().groupType == 2) {
                    openContactSelect(addRequestCode);
                    TrackUtils.reportSimple("session_settings_user_add");
                } else {
                    openContactSelect(createRequestCode);
                }
            }
        });
    }

    /**
     * Does nothing until the presenter has a group. The group goes into the SelectedPersonStore
     * singleton and into the intent extras so the picker can see the current members.
     */
    public void openContactSelect(int requestCode) {
        if (presenter.getGroup() == null) {
            return;
        }
        if (presenter != null) {
            SelectedPersonStore.getInstance().setObject(presenter.getGroup());
        }
        Intent intent = new Intent();
        intent.setClass(this, PersonContactsSelectActivity.class);
        if (presenter.getGroup().groupId != null) {
            if (presenter.getGroup().isExtGroup()) {
                intent.putExtra("intent_extra_extfriend", true);
            }
        } else if (ChatGroup.isExtGroupByGroupId(presenter.getGroup().groupId)) {
            intent.putExtra("intent_extra_extfriend", true);
        }
        if (!presenter.getGroup().isExtGroup() && presenter.getGroup().groupType == 2) {
            intent.putExtra("CREATE_EXT_GROUP_REMIND", true);
        }
        intent.putExtra("chatsetting_group", presenter.getGroup());
        intent.putExtra("is_from_chatsetting_and_ext_group", presenter.getGroup().isExtGroup());
        intent.putExtra("intent_extra_extfriend", true);
        intent.putExtra("intent_extra_groupid", presenter.getGroup().groupId);
        intent.putExtra("intent_extra_from_chatting", true);
        intent.putExtra("grouplist", (requestCode == addRequestCode) ? "add" : "creates");
        intent.putExtra("is_from_create_groupchat", true);
        intent.putExtra("is_from_group_add_persons", true);
        Bundle bundle = new Bundle();

        SelectBackConfig back = new SelectBackConfig();
        // Asks the picker to return the ids of the people chosen.
        back.setNeedSelectPersonId(true);
        bundle.putSerializable("personcontactselect_needresult_type", back);
        ContactSelectOptions barOption = new ContactSelectOptions();
        // For an internal group of type 2 that is not allowed to add external people, all four
        // picker entrances are hidden; every other group shows all four.
        if(!presenter.getGroup().isExtGroup() && presenter.getGroup().groupType == 2){//群组不允许添加外部人员时,隐藏所有选择入口
            if(!presenter.getGroup().isCanAddExt()){
                barOption.setShowExtraFriendView(false);
                barOption.setShowMobileContactSelector(false);
                barOption.setShowOrganizationView(false);
                barOption.setShowGroupView(false);
            }else{
                barOption.setShowMobileContactSelector(true);
                barOption.setShowExtraFriendView(true);
                barOption.setShowOrganizationView(true);
                barOption.setShowGroupView(true);
            }
        }else{
            barOption.setShowMobileContactSelector(true);
            barOption.setShowExtraFriendView(true);
            barOption.setShowOrganizationView(true);
            barOption.setShowGroupView(true);
        }

        barOption.setShowHeaderCompanyRoleTags(false);
        // The link-space entrance is shown only for link-space groups.
        if (presenter.getGroup() != null && presenter.getGroup().isLinkSpaceGroup()) {
            barOption.setShowLinkSpace(true);
        } else {
            barOption.setShowLinkSpace(false);
        }
        barOption.setBottomBtnText(CursorUtils.getStringById(R.string.personcontactselect_btnText_confirm));
        barOption.setShowGroupSelectAllBigger100(false);
        bundle.putSerializable("intent_personcontact_select_personcontactuiinfo", barOption);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * The search box and select-all row live in a list header, so list positions are offset by the
     * header count, which the item click handler passes to presenter.getItemAt.
     */
    public void initViews() {
        listView = (IndexableListView) findViewById(R.id.nearest_listview);
        listView.setFastScrollEnabled(true);
        headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_reply_header, null);
        selectAllLayout = (LinearLayout) headerView.findViewById(R.id.ll_select_all);
        clearSearchButton = headerView.findViewById(R.id.search_header_clear);
        listView.addHeaderView(headerView);
        searchEditText = (EditText) headerView.findViewById(R.id.txtSearchedit);
        searchEditText.setHint(getString(R.string.search_btn));
        headerView.findViewById(R.id.searchBtn).setVisibility(View.GONE);
        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);

        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        selectAllImage = (ImageView) findViewById(R.id.im_select_all);
        localLabel = (TextView) findViewById(R.id.txt_local);

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchButton.setVisibility(View.GONE);
                // Emptying the text fires the watcher, which reloads the full member list.
                searchEditText.setText("");
            }
        });

        // setNotReSizeScroller is deferred by 200 ms rather than set right away.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setNotReSizeScroller(true);
            }
        }, 200);
    }

    @Override
    public void bindListeners() {
        // Registered here rather than in initViews, so taps do nothing until bindListeners has
        // run.
        confirmButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the header row is not a member.
                if (view == headerView) {
                    return;
                }
                int headerNumber = listView.getHeaderViewsCount();
                Person p = presenter.getItemAt(position, headerNumber);
                if (p != null) {
                    // Three tap behaviours: profile mode opens the member's profile; mention mode
                    // returns the member; any other mode changes the selection.
                    if (showGroupParticipants) {
                        IntentHelper.openUserInfoNoResult(SelectReplyContactActivity.this, p);
                    } else if (fromSearchConversation) {
                        String atStringId = p.id;
                        // In an external group, picking yourself sends your external id instead of
                        // your internal id, so the mention refers to the id used in that group.
                        if (presenter.getGroup() != null &&
                                presenter.getGroup().isExtGroup() && TextUtils.equals(CurrentUser.get().id, p.id))
                            atStringId = CurrentUser.get().getExtId();
                        // The mention goes back through an EventBus GroupMember event instead of
                        // an activity result, and the page closes right away.
                        EventBus.getDefault().post(new GroupMember(p.name, atStringId));
                        finish();
                    } else {
                        // Clears the query after a pick, while the flag makes the watcher skip its
                        // reset for that change.
                        ignoreNextTextChange = true;
                        searchEditText.setText("");
                        // When managers are excluded, a new pick goes through trySelectMember,
                        // which may refuse it, while removing an existing pick is always a plain
                        // toggle.
                        if (notShowManagers) {
                            if (presenter.isSelected(p.id)) {
                                presenter.toggleSelect(p);
                            } else {
                                presenter.trySelectMember(p);
                            }
                        } else {
                            presenter.toggleSelect(p);
                        }
                    }
                }
            }

        });
        selectAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll(!allSelected);
            }
        });
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip in the horizontal strip of selected people removes that person
                // from the selection.
                Person p = presenter.getSelectedAt(position);
                if (p != null) {
                    presenter.toggleSelect(p);
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ignoreNextTextChange) {
                    clearSearchButton.setVisibility(View.GONE);
                    ignoreNextTextChange = false;
                } else {
                    // Old search results are dropped on every change, before either branch runs.
                    // For example, typing "li" filters and shows the results with select-all
                    // hidden, and deleting back to "" restores the full list and select-all.
                    presenter.clearSearchResults();
                    if (s.length() > 0) {
                        searching = true;
                        clearSearchButton.setVisibility(View.VISIBLE);
                        presenter.filterMembers(s);
                        selectAllImage.setVisibility(View.INVISIBLE);
                        localLabel.setVisibility(View.INVISIBLE);
                        participantAdapter.setMembers(presenter.getSearchResults());
                    } else {
                        searching = false;
                        clearSearchButton.setVisibility(View.GONE);
                        selectAllImage.setVisibility(View.VISIBLE);
                        localLabel.setVisibility(View.VISIBLE);
                        participantAdapter.setMembers(presenter.getAllMembers());
                    }
                    participantAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Done last so the adapters exist before any list refresh the presenter triggers.
        initAdapters();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void dismissLoading() {
        // The field is nulled so the next showLoading makes a new dialog with its new text.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void refreshParticipants() {
        if (participantAdapter != null) {
            participantAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshSelected() {
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideSelectAll() {
        // Skipped while the page is finishing, so a late presenter callback does not touch the
        // layout.
        if (!isFinishing()) {
            selectAllLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void closePage() {
        finish();
    }

    /**
     * Unlike the back button, this always reports isDeleteMember = true, because it runs after a
     * confirmed deletion.
     */
    @Override
    public void confirmDeleteMember() {
        Intent intent = new Intent();
        intent.putExtra("isDeleteMember", true);
        if ((presenter != null) && (presenter.getGroup() != null)) {
            intent.putExtra("groupChangeId", presenter.getGroup().groupId);
        }
        finishWithResult(intent);
    }

    @Override
    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Reports whether this page is still alive, not whether the network is reachable.
     */
    @Override
    public boolean isOnline() {
        return !ActivityUtils.isActivityFinishing(this);
    }

    @Override
    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    @Override
    public void showConfirmDialog(String title, String text) {
        // The cancel button has no listener; only confirming removes the selected members.
        DialogUtils.showDialog(this, title, text, getString(R.string.dialog_resend_cancle), null, getString(R.string.sure), new CommonDialog.DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                presenter.removeSelectedMembers();
            }
        });
    }

    /**
     * The presenter hands itself to the view through this callback, which is how the presenter
     * field gets set.
     */
    @Override
    public void onResult(ListContract.SelectContactPresenter presenter) {
        setPresenter(presenter);
    }

    public void setPresenter(ListContract.SelectContactPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public void setConfirmEnabled(boolean enable) {
        confirmButton.setEnabled(enable);
    }

    /**
     * Only updates the flag and the icon; it does not change the selection, so the presenter can
     * sync the checkbox without a loop back into selectAll.
     */
    @Override
    public void setAllSelectedState(boolean selected) {
        allSelected = selected;
        if (allSelected) {
            selectAllImage.setImageResource(R.drawable.common_select_check);
        } else {
            selectAllImage.setImageResource(R.drawable.common_select_uncheck);
        }
    }

    @Override
    public void selectAll(boolean b) {
        allSelected = b;
        setAllSelectedState(allSelected);
        if (allSelected) {
            presenter.clearSelectedMembers();
            presenter.selectAllMembers();
        } else {
            presenter.clearSelectedMembers();
        }
        participantAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        presenter.updateConfirmButton();
    }

    @Override
    public void setSelectAllVisibility(int visibility) {
        selectAllLayout.setVisibility(visibility);
    }

    @Override
    public void setBottomLayoutVisibility(int visibility) {
        bottomLayout.setVisibility(visibility);
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showShortToast(this, message);
    }

    @Override
    public void setTopTitle(String title) {
        titleBar.setTopTitle(title);
    }

    @Override
    public void setRightBtnStatus(int flag) {
        if (titleBar != null) {
            titleBar.setRightBtnStatus(flag);
        }
    }

    @Override
    public void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createWaitDialog(this, text);
        }
        loadingDialog.show();
    }

    /**
     * Rebuilds the adapter's section letters from the given string and, when the fast scroller
     * exists, gives it the same sections so the index bar matches the rows; a null string changes
     * nothing.
     */
    @Override
    public void applySearchFilter(String query) {
        if (participantAdapter != null && query != null) {
            participantAdapter.setSectionLetters(query);
            if (listView.getmScroller() != null) {
                listView.getmScroller().setSections((String[]) participantAdapter.getSections());
            }
            participantAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and unrelated request codes are ignored.
        if ((requestCode == addRequestCode || requestCode == createRequestCode) && RESULT_OK == resultCode) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void startAndFinish(Intent data) {
        startActivity(data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The first back press during a search restores the full list and select-all controls;
        // only a back press outside search mode closes the page. Clearing the text also fires the
        // watcher, which repeats the same reset.
        if (searching) {
            searchEditText.setText("");
            clearSearchButton.setVisibility(View.GONE);
            selectAllImage.setVisibility(View.VISIBLE);
            localLabel.setVisibility(View.VISIBLE);
            participantAdapter.setMembers(presenter.getAllMembers());
            participantAdapter.notifyDataSetChanged();
            presenter.clearSearchResults();
            searching = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button uses this listener; the presenter decides whether the result is
        // a selection, a deletion or a new chat.
        if (v.getId() == R.id.confirm_btn) {
            presenter.confirmSelection();
        }
    }
}

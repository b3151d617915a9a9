/*
 * Lists the user's external friends and lets the user either browse them or, in edit mode, pick
 * people to return to the caller. A CursorLoader reads rows with extstatus 1 from
 * MelvenixProvider.outPersonUri, sorted by sortLetterSort then pinyin. onCreate must run
 * readIntentExtras before initView, because the mode flags, bottomText and the preselected list
 * decide how the adapter, header, confirm button and title bar are built. The selection enters and
 * leaves through the SelectedPersonStore singleton, which is read and cleared on entry and filled
 * again before each child screen or result. Typing in the search box swaps in a filter-query
 * cursor, ExtFriendPresenter answers through the ChooseView callbacks, and a broadcast receiver
 * refreshes the recommendation badge and the group invite state.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.MelvenixProvider;
import com.melvenix.android.dao.PersonCacheDao2;
import android.content.CursorLoader;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.ExtraFriednLoacalContactActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.ui.view2.TitleBar;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.galvonex.contact.adapter.ContactCursorAdapter;
import com.galvonex.contact.helper.SelectionLimitChecker;
import com.galvonex.contact.extfriends.ExtraFriendRecommendActivity;
import com.galvonex.contact.extfriends.ShowExtFriendTagsActivity;
import com.galvonex.contact.personselected.helper.BottomBarHelper;
import com.galvonex.ui.contract.SettingsView;
import com.galvonex.ui.presenter.ExtFriendPresenter;
import com.galvonex.ui.view2.ChooseView;

import java.util.ArrayList;
import java.util.List;

/**
 * LoaderCallbacks is implemented raw, so onLoadFinished receives an Object and casts it to a
 * Cursor before passing it to onCursorLoaded.
 */
public class OutSideFriendsActivity extends SwipeBackActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, ChooseView {
    public static final String unactiveText = CursorUtils.getStringById(R.string.contact_extfriend_unactive);
    ContactCursorAdapter contactAdapter;
    LinearLayout mainLayout;
    LinearLayout mHeaderLayout;
    LinearLayout tabsLayout;
    LinearLayout inviteFooterLayout;
    LinearLayout addWayRoot;
    LinearLayout mobileContactsEntry;
    LinearLayout phoneNumberEntry;
    LinearLayout noDataLayout;
    private ImageView recommendDivider;

    /**
     * In-memory person list handed to the adapter; it starts empty and is changed only by the
     * user-info result (request 10), which edits a remark or drops a deleted friend.
     */
    private List<Person> contactList;
    List<Person> candidateList;
    IndexableListView contactListView;
    TitleBar titleBar;
    EditText searchEdit;
    private TextView confirmButton;
    private TextView inviteButton;
    private TextView searchButton;
    private TextView contactHintView;
    RelativeLayout bottomSelectLayout;
    /**
     * Upper bound given to SelectionLimitChecker; it is -1 when the caller passes no
     * intent_maxselect_person_count.
     */
    private int maxSelectCount;
    private TextView recommendCountView;
    private LinearLayout recommendsEntry;
    private Bundle bundle;
    private String groupId;
    private Intent forwardIntent;//数据转发
    /**
     * Rebuilt on every filter query; it holds the search text wrapped in % once for each of the
     * three LIKE placeholders.
     */
    String[] selectionArgs;

    private HorizontalListView selectedPersonList;
    private SelectedPersonAdapter selectedPersonAdapter;
    /**
     * Current selection, passed to SelectedPersonAdapter and, in selection mode, to the contact
     * adapter; readIntentExtras replaces a missing list with an empty one, so it is not null
     * afterwards.
     */
    private ArrayList<Person> selectedPersons;
    private ImageView searchClearButton;


    /**
     * True for selection mode, and also forced on for light-app callers. False gives the plain
     * friend list, where a tap opens the profile and a long press offers to end the friendship.
     */
    boolean editMode = false;
    private boolean confirmToShare = false;
    private boolean fromChattingEdit = false;
    private boolean fromChatting = false;
    private boolean fromCreateGroup = false;
    private boolean multipleChoice = true;
    private boolean fromLightApp = false;
    /**
     * Set by the presenter through showGroupInfo. When present, its groupId is returned as
     * shareGroupId, and it is passed back to the presenter with the invite result broadcast.
     */
    private ChatGroup shareGroup = null;
    private boolean fromCreateGroupChat = false;
    private boolean forwardMultiMode = false;
    /**
     * One-shot flag set just before the search box is cleared after a pick, so the text watcher
     * skips its visibility changes and the refilter for that clearing; afterTextChanged resets it.
     */
    private boolean skipFilter = false;
    private String bottomText;
    /**
     * When true, the confirm button stays enabled even with nobody selected.
     */
    private boolean showBottomWhenEmpty = false;
    private PersonCacheDao2 extFriendDao = null;
    SettingsView presenter;
    BottomBarHelper bottomPersonBar = new BottomBarHelper();

    /**
     * Handles two of the actions registered in onCreate. An invite-to-group outcome forwards its
     * isSuccess flag (false if absent) and shareGroup to the presenter. A change in the
     * recommendation count redraws the badge.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                if (intent != null) {
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    presenter.setGroupInfo(isSuccess, shareGroup);
                }
            } else if (intent.getAction().equals("define_change_recommendfriend_count")) {
                refreshRecommendCount();
            }
        }
    };

    /**
     * Needs contactAdapter and the header views to exist already, so initView calls it after
     * initHeader and initFooter.
     */
    private void initSearch() {
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.invite_colleague_hint_searchbox);
        searchEdit.setOnClickListener(this);
        searchClearButton = (ImageView) findViewById(R.id.search_header_clear);
        extFriendDao = new PersonCacheDao2(this, true);
        // The adapter's filter calls this provider off the main thread with the typed text and
        // swaps in the returned cursor. The query keeps the loader's extstatus condition and sort
        // order, so filtered and full lists are ordered alike.
        contactAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence text) {
                // Each of the three LIKE placeholders (name, defaultPhone, pinyin) gets the same
                // pattern. Typing li gives %li% three times, matching any row whose name, phone or
                // pinyin contains li.
                selectionArgs = new String[]{"%" + text.toString() + "%", "%" + text.toString() + "%", "%" + text.toString() + "%"};
                Cursor cursorNew = null;
                String sql = null;
                try {
                    sql = "extstatus is not null and extstatus = 1 and (name like ? or defaultPhone like ? or pinyin like ?)";
                    cursorNew = getContentResolver().query(MelvenixProvider.outPersonUri,
                            null, sql, selectionArgs, "sortLetterSort ASC,pinyin ASC");

                } catch (Exception e) {
                }
                // If the query throws, the exception is dropped and cursorNew is still null when
                // it is handed back to the filter.
                return cursorNew;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank box brings back the tabs, and in selection mode the add-way header,
                // unless the screen came from group-chat creation. Text in the box hides the tabs
                // and the add-way header so only matches remain. noDataLayout and contactHintView
                // stay hidden in both branches.
                if (!skipFilter) {
                    if (StringUtils2.isBlank(searchEdit.getText().toString())) {
                        tabsLayout.setVisibility(View.VISIBLE);
                        searchClearButton.setVisibility(View.GONE);
                        if (editMode) {
                            addWayRoot.setVisibility(View.VISIBLE);
                        }
                        if (fromCreateGroupChat) {
                            addWayRoot.setVisibility(View.GONE);
                        }
                        // The divider under the recommendation entry is shown only when the
                        // restored list has no cursor or no rows.
                        if (contactAdapter.getCursor() != null && contactAdapter.getCursor().getCount() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            contactHintView.setVisibility(View.GONE);
                            recommendDivider.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            recommendDivider.setVisibility(View.VISIBLE);
                            contactHintView.setVisibility(View.GONE);
                        }
                    } else {
                        searchClearButton.setVisibility(View.VISIBLE);
                        tabsLayout.setVisibility(View.GONE);
                        if (editMode) {
                            addWayRoot.setVisibility(View.GONE);
                        }
                        noDataLayout.setVisibility(View.GONE);
                        contactHintView.setVisibility(View.GONE);
                        recommendDivider.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Consumes the one-shot skip, so only the clearing done after a pick bypasses
                // filtering and later typing filters again.
                if (skipFilter) {
                    skipFilter = false;
                } else {

                    if (null != contactAdapter) {
                        contactAdapter.getFilter().filter(s);
                    }
                }
            }
        });
        searchClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the text runs the watcher above, which brings back the unfiltered list
                // and the tabs.
                searchEdit.setText("");
            }
        });
    }

    /**
     * Ends with a full result. The selection goes to SelectedPersonStore, and the Intent carries
     * intent_is_confirm_to_end and, where they apply, the light-app list, shareGroupId and the
     * forward flag. It calls super.finish(), because the overridden finish would call
     * saveResultOnly and replace this result with one lacking these extras.
     */
    private void finishWithSelection() {
        Intent data = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        if (fromLightApp) {
            data.putExtra("get_excutor_result_key", selectedPersons);
        }
        if (shareGroup != null) {
            data.putExtra("shareGroupId", shareGroup.groupId);
        }
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        data.putExtra("intent_is_confirm_to_end", true);
        // In forward mode, IntentHelper.buildForwardIntent also receives the forward_intent extra
        // read at start-up before the result is set.
        if (forwardMultiMode) {
            data.putExtra("forward_multi_send", true);
            IntentHelper.buildForwardIntent(this, forwardIntent);
        }
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    /**
     * The presenter reads the same launch intent and reports back through this activity's
     * ChooseView methods. The list listeners call canSelect and selectPerson on it, so it is
     * created in onCreate before bindListeners.
     */
    private void initPresenter() {
        presenter = new ExtFriendPresenter(this);
        presenter.setIntent(getIntent());
        presenter.setCallback(this);
        presenter.start();
    }

    /**
     * Runs first in onCreate, because the flags it sets decide the adapter, header, title bar and
     * bottom bar built afterwards.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        editMode = intent.getBooleanExtra("isEditModle", false);
        bundle = intent.getExtras();
        if (bundle != null) {
            fromLightApp = bundle.getBoolean("intent_extra_from_lightapp", false);
            multipleChoice = bundle.getBoolean("is_multiple_choice", true);
            // A light-app caller always gets selection mode, whatever isEditModle holds.
            if (fromLightApp) {
                editMode = true;
            }
        }
        fromCreateGroup = intent.getBooleanExtra("is_come_from_create_group", false);
        // Takes the preselected people left by the caller and clears the store at once, so the
        // next screen does not pick up a stale list.
        selectedPersons = (ArrayList<Person>) SelectedPersonStore.getInstance().getObject();
        SelectedPersonStore.getInstance().setObject(null);
        fromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);

        if (selectedPersons == null) {
            selectedPersons = new ArrayList<Person>();
        }
        // Sharing, group id and chatting-edit flags are read only in selection mode; in browse
        // mode they keep false, null and false.
        if (editMode) {
            confirmToShare = intent.getBooleanExtra("intent_is_confirm_to_share", false);
            groupId = intent.getStringExtra("intent_extra_groupid");
            fromChattingEdit = intent.getBooleanExtra("intent_extra_from_chatting", false);
        }
        fromCreateGroupChat = intent.getBooleanExtra("is_from_create_groupchat", false);
        //是否是多选转发模式
        forwardMultiMode = intent.getBooleanExtra("forward_multi_mode", false);
        forwardIntent = intent.getParcelableExtra("forward_intent");
        showBottomWhenEmpty = intent.getBooleanExtra("is_show_bottom_btn_selected_empty", false);
        bottomText = intent.getStringExtra("intent_personcontact_bottom_text");
        maxSelectCount = intent.getIntExtra("intent_maxselect_person_count", -1);
        // A null or empty caller text falls back to the default confirm label, so the button label
        // always has text.
        if (TextUtils.isEmpty(bottomText)) {
            bottomText = CursorUtils.getStringById(R.string.personcontactselect_default_btnText);
        }
    }

    private void bindListeners() {
        contactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Works only in browse mode: a long press on a friend row asks to end the external
                // friendship, and confirming hands the person to presenter.selectPerson. Returning
                // true consumes the press in every case, so no normal click follows.
                if (!editMode) {
                    Person person = null;
                    if (view != mHeaderLayout) {
                        int headerViewsCount = contactListView.getHeaderViewsCount();
                        // List positions count header views, so the header count is subtracted to
                        // get the adapter row, and a negative result means a header was pressed.
                        // With one header, position 3 maps to adapter row 2.
                        if (position - headerViewsCount < 0) {
                            return true;
                        }
                        person = (Person) contactAdapter.getItem(position - headerViewsCount);
                    }
                    if (person != null) {
                        if (person != null) {
                            final Person targetPerson = person;
                            DialogUtils.showDialog(OutSideFriendsActivity.this,
                                    getString(R.string.userinfo_destory_extfriendship),
                                    getString(R.string.userinfo_destory_extfriendship_content),
                                    getString(R.string.cancel),
                                    null, getString(R.string.userinfo_destory),
                                    new CommonDialog.DialogClickListener() {

                                        @Override
                                        public void onButtonClick(View v) {
                                            presenter.selectPerson(targetPerson);

                                        }
                                    }
                            );
                        }
                    }
                }
                return true;
            }
        });
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != mHeaderLayout) {
                    int headerViewsCount = contactListView.getHeaderViewsCount();
                    if (position - headerViewsCount < 0) {
                        return;
                    }
                    Person person = (Person) contactAdapter.getItem(position - headerViewsCount);
                    if (person != null) {
                        // In selection mode a tap toggles the person only when presenter.canSelect
                        // returns false, then clears the search with skipFilter set. In browse
                        // mode it opens the profile with request code 10, which onActivityResult
                        // handles.
                        if (editMode) {
                            if (!presenter.canSelect(person)) {
                                updateSelection(person, false);
                                skipFilter = true;
                                searchEdit.setText("");
                            }
                        } else {
                            IntentHelper.openUserInfoForResult(OutSideFriendsActivity.this, person, 10);
                        }
                    }

                }
            }
        });
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch, but returns false so scrolling and item clicks
                // still reach the list.
                ActivityUtils.hideKeyboard(OutSideFriendsActivity.this);
                return false;
            }
        });
        selectedPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check rejects positions past the end of the selection. Tapping a chip
                // removes that person through the toggle path (filter false).
                if (position < selectedPersons.size()) {
                    Person p = selectedPersons.get(position);
                    if (p != null) {
                        updateSelection(p, false);//如果重复点击 那么就取消选定
                    }
                }

            }
        });
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        mobileContactsEntry.setOnClickListener(this);
        phoneNumberEntry.setOnClickListener(this);
        tabsLayout.setOnClickListener(this);
        recommendsEntry.setOnClickListener(this);
    }

    /**
     * Shows the external-contact tips dialog once; the setting is cleared straight away, so later
     * visits skip it.
     */
    private void showGuideIfNeeded() {
        if (AppSettings.isShowExtContactTips()) {
            DialogUtils.showContactTips(this);
            AppSettings.setShowExtContactTips(false);
        }
    }

    /**
     * Bypasses the overridden finish, so a result already set here is not replaced by
     * saveResultOnly.
     */
    private void finishDirectly() {
        super.finish();
    }

    /**
     * Used by finish in selection mode, so a back or title-bar exit still returns the current
     * selection with RESULT_OK. Unlike finishWithSelection, it sets no intent_is_confirm_to_end.
     */
    private void saveResultOnly() {
        Intent data = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        if (shareGroup != null) {
            data.putExtra("shareGroupId", shareGroup.groupId);
        }
        setResult(Activity.RESULT_OK, data);
    }

    private void refreshAdapters() {
        selectedPersonAdapter.notifyDataSetChanged();
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Applies only with the new selected-style team setting in selection mode. The older bottom
     * layout is hidden and the BottomBarHelper view takes its place; its confirm calls
     * confirmSelection and its count opens the selected list.
     */
    private void initBottomPersonBar() {
        if (TeamSettings.isNewContactSelectedStyle() && editMode) {
            bottomSelectLayout.setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
            View bottomView = bottomPersonBar.createView(new BottomBarHelper.BottomBarCallback() {
                @Override
                public void onConfirmClick() {
                    confirmSelection();
                }

                @Override
                public void onCountClick() {
                    bottomPersonBar.openSelectedList(OutSideFriendsActivity.this);
                }
            });
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(bottomView);
            bottomPersonBar.updateSelection(selectedPersons, showBottomWhenEmpty, bottomText);
        }
    }

    /**
     * Share confirmations and the default case both end through finishWithSelection. A light-app
     * caller instead gets only the person list under get_excutor_result_key plus the store copy,
     * and the activity closes without the overridden finish.
     */
    private void confirmSelection() {
        if (confirmToShare) {
            finishWithSelection();
        } else if (fromLightApp) {
            Intent data = new Intent();
            data.putExtra("get_excutor_result_key", selectedPersons);
            SelectedPersonStore.getInstance().setObject(selectedPersons);
            setResult(Activity.RESULT_OK, data);
            finishDirectly();
        } else {
            finishWithSelection();
        }
    }

    /**
     * Reads the unread recommendation count from UserPrefs. A count from 1 to 98 is shown as its
     * number, so 5 shows 5; 0 or less hides the badge.
     */
    private void refreshRecommendCount() {
        if (recommendCountView != null) {
            int unReadExtFriendRecommCount = UserPrefs.getRecommendExtFriendCount();
            if (unReadExtFriendRecommCount > 0) {
                recommendCountView.setVisibility(View.VISIBLE);
                // At 99 or more the badge stays visible, but its text is set empty instead of a
                // number.
                if (unReadExtFriendRecommCount >= 99) {
                    recommendCountView.setText("");
                } else {
                    recommendCountView.setText(unReadExtFriendRecommCount + "");
                }
            } else {
                recommendCountView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Waits 100 ms so the horizontal list has laid out the changed adapter before it jumps to the
     * last chip, the newest pick.
     */
    private void scrollSelectedToEnd() {
        selectedPersonList.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (selectedPersonAdapter != null) {
                    int count = selectedPersonAdapter.getCount();
                    if (count > 0) {
                        selectedPersonList.setSelection(selectedPersonAdapter.getCount() - 1);
                    }
                }
            }
        }, 100);

    }

    /**
     * With filter false, a person already selected is removed, which makes a toggle. With filter
     * true, an existing person is left alone, so results from other screens only add.
     */
    private void updateSelection(Person person, boolean filter) {
        if (selectedPersons.contains(person)) {
            if (!filter) {
                int existIndex = selectedPersons.indexOf(person);
                selectedPersons.remove(existIndex);
            }
        } else if (person != null) {
            // Single choice keeps at most one person by clearing the list before the add.
            if (!multipleChoice) {
                selectedPersons.clear();
            }
            //限制最多9个人
            if (forwardMultiMode && (selectedPersons != null && selectedPersons.size() >= 9)) {
                // Forward mode caps the selection at 9. With 9 already chosen, a tenth is refused
                // with a toast and the method returns before any view changes.
                ToastUtils.showShortToast(this, CursorUtils.getStringById(R.string.forward_max_count));
                return;
            }
            // The checker compares the selection against maxSelectCount. When it reports the
            // limit, the person is not added and the views are not refreshed.
            boolean isLimit = SelectionLimitChecker.getInstance().checkMaxSelected(this, maxSelectCount, selectedPersons);
            if (isLimit) {
                return;
            }
            selectedPersons.add(person);

        }
        selectedPersonAdapter.notifyDataSetChanged();
        scrollSelectedToEnd();

        // The label shows the count: with bottomText OK and 3 people it reads OK(3). With none,
        // the plain label is shown and the button is disabled, unless showBottomWhenEmpty enables
        // it again.
        if (selectedPersons.size() > 0) {
            confirmButton.setText(bottomText + "(" + selectedPersons.size() + ")");
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(bottomText);
            confirmButton.setEnabled(false);
        }
        if (showBottomWhenEmpty) {
            confirmButton.setEnabled(true);
        }
        bottomPersonBar.updateSelection(selectedPersons, showBottomWhenEmpty, bottomText);
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * With rows, every empty-state hint is hidden and the main background is set. With no cursor
     * or no rows, the contact hint and divider are shown, and noDataLayout is left as it is.
     */
    private void refreshEmptyState(Cursor result) {
        if (result != null && result.getCount() > 0) {
            recommendDivider.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            contactHintView.setVisibility(View.GONE);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg1));
            if (editMode) {
                refreshAdapters();
            }
            contactAdapter.notifyDataSetChanged();
        } else {
            contactHintView.setVisibility(View.VISIBLE);
            recommendDivider.setVisibility(View.VISIBLE);

        }
    }

    protected void initLists() {
        contactList = new ArrayList<Person>();
        candidateList = new ArrayList<Person>();
    }

    /**
     * Builds the list header from its own layout and finds every header control in it.
     * contactListView must already exist, because the header is added to it at the end. The
     * add-way entries appear only in selection mode and never when coming from group-chat
     * creation; the recommendation entry is hidden in selection mode.
     */
    protected void initHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderLayout = (LinearLayout) inflater.inflate(R.layout.act_outside_friends_header, null);
        addWayRoot = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_editmodel_add_way_root);
        phoneNumberEntry = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_editmodel_input_phonenumber);
        mobileContactsEntry = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_editmodel_to_mobile_contacts);
        searchEdit = (EditText) mHeaderLayout.findViewById(R.id.txtSearchedit);
        noDataLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_show_when_no_data);
        contactHintView = (TextView) mHeaderLayout.findViewById(R.id.tv_show_contact_content);
        recommendDivider = (ImageView) mHeaderLayout.findViewById(R.id.header_iv_recommend_divide);
        tabsLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_extfriend_tabs);
        searchButton = (TextView) mHeaderLayout.findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        recommendsEntry = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_item_show_recommends);
        recommendCountView = (TextView) mHeaderLayout.findViewById(R.id.tv_recommend_count);

        if (fromCreateGroupChat) {
            addWayRoot.setVisibility(View.GONE);
        } else {
            if (editMode) {
                addWayRoot.setVisibility(View.VISIBLE);
            } else {
                addWayRoot.setVisibility(View.GONE);
            }
        }
        if (editMode){
            recommendsEntry.setVisibility(View.GONE);
        }

        refreshRecommendCount();
        contactListView.addHeaderView(mHeaderLayout);

    }

    /**
     * The footer is added before setAdapter, keeping the ListView rule that on older platform
     * versions headers and footers go in before the adapter. The invite footer starts hidden.
     */
    protected void initFooter() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inviteFooterLayout = (LinearLayout) inflater.inflate(R.layout.fag_invite_local_contact_search_null, null);
        inviteButton = (TextView) inviteFooterLayout.findViewById(R.id.invite_local_contact_search_null_btn_invite);
        inviteButton.setText(R.string.contact_extfriend_add_rightnow);

        contactListView.addFooterView(inviteFooterLayout);
        contactListView.setAdapter(contactAdapter);
        inviteFooterLayout.setVisibility(View.GONE);
    }

    /**
     * Presenter callback that only enables the confirm button again and leaves the selection
     * untouched.
     */
    @Override
    public void clearAll() {
        confirmButton.setEnabled(true);
    }

    /**
     * Serves the single loader started with id 0, ignoring id and args. It loads every active
     * external friend, with no search term, in the same order the filter query uses.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String whereClause = null;
        whereClause = "extstatus is not null and extstatus = 1";
        CursorLoader loader = new CursorLoader(this, MelvenixProvider.outPersonUri,
                null, whereClause, null, "sortLetterSort ASC,pinyin ASC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * Runs on each load finish. It swaps the cursor into the adapter, asks the presenter to load
     * contacts if the presenter already exists, then updates the empty-state hints for the new
     * cursor.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        contactAdapter.changeCursor(data);
        if (null != presenter) {
            presenter.loadContacts();

        }
        refreshEmptyState(data);
    }

    /**
     * Detaches the cursor the loader is about to release, so the adapter no longer reads from it.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        contactAdapter.changeCursor(null);
    }

    @Override
    public void showGroupInfo(ChatGroup info) {
        shareGroup = info;
    }

    /**
     * Pushes the presenter's checked people and their ids into the adapter, so rows redraw their
     * check state.
     */
    @Override
    public void showSelected(List<Person> selected, ArrayList<String> ids) {
        if (null != contactAdapter) {
            contactAdapter.setCheckedContacts(selected);
            contactAdapter.setCheckedIds(ids);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selection mode shows the selection title and hides the right button. Browse mode shows the
     * external-friends title and an add button that opens MobileContactSelectorActivity, flagged
     * as coming from adding an external friend.
     */
    @Override
    protected void setupTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBtnStyleDark(true);
        String backText = getString(R.string.nav_back);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        if (editMode) {
            titleBar.setTopTitle(getString(R.string.personcontactselect_default_title));
            titleBar.setRightBtnStatus(View.INVISIBLE);
        } else {
            titleBar.setTopTitle(getString(R.string.contact_extfriends));
            titleBar.setRightBtnStatus(View.VISIBLE);
        }

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightBtnText(getResources().getString(R.string.colleatue_tab_add));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("intent_isfrom_newsmsgfragment_add_extfriend", true);
                intent.setClass(OutSideFriendsActivity.this, MobileContactSelectorActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * In selection mode, every exit through here stores the selection and sets RESULT_OK before
     * closing. Confirm paths call super.finish directly to keep their own result.
     */
    @Override
    public void finish() {
        if (editMode) {
            saveResultOnly();
        }
        super.finish();
    }

    /**
     * A non-empty string becomes the adapter's section letters and, when the indexed list has a
     * scroller, its side index. Empty or null input changes nothing.
     */
    @Override
    public void showError(String selector) {
        if (!TextUtils.isEmpty(selector)) {
            contactAdapter.setSectionLetters(selector);
            if (contactListView.getmScroller() != null) {
                contactListView.getmScroller().setSections((String[]) contactAdapter.getSections());
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the views in dependency order. The confirm state comes from the preselection, then
     * contactAdapter is created (given selectedPersons in selection mode, null in browse mode),
     * then the chip list, and only then the header, footer, search and bottom bar that use them.
     */
    protected void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.ll_outside_friends_mainlayout);
        contactListView = (IndexableListView) this.findViewById(R.id.colleague_list);
        contactListView.setFastScrollEnabled(true);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        bottomSelectLayout = (RelativeLayout) findViewById(R.id.bottom_select_persons);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        // The confirm label mirrors updateSelection: two preselected people give bottomText(2) and
        // an enabled button.
        if (selectedPersons!=null){
            if (selectedPersons.size()==0) {
                confirmButton.setEnabled(false);
                confirmButton.setText(bottomText);
            }else {
                confirmButton.setEnabled(true);
                confirmButton.setText(bottomText+"("+selectedPersons.size()+")");
            }
        }
        if (showBottomWhenEmpty) {
            confirmButton.setEnabled(true);
        }
        if (editMode) {
            bottomSelectLayout.setVisibility(View.VISIBLE);
            contactAdapter = new ContactCursorAdapter(OutSideFriendsActivity.this,
                    contactList,
                    selectedPersons, true, true);
            contactAdapter.setDividerPaddingEnabled(true);
        } else {
            bottomSelectLayout.setVisibility(View.GONE);
            contactAdapter = new ContactCursorAdapter(OutSideFriendsActivity.this,
                    contactList,
                    null, true, false);
            contactAdapter.setDividerPaddingEnabled(true);
        }
        contactAdapter.setShowCompany(true);
        contactAdapter.setShowRemind(true);
        contactAdapter.setSmallTitleEnabled(true);
        selectedPersonList = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedPersonList.setAdapter(selectedPersonAdapter);
        initHeader();
        initFooter();
        initSearch();
        initBottomPersonBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored before the switch on the request
        // code.
        if (data == null || Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 101:
                // Light-app path: only the first person left in the store is added, and the store
                // is cleared. Passing filter true means a person already chosen is not removed.
                if (fromLightApp) {
                    List<Person> personList = new ArrayList<Person>();
                    List<Person> temp = (List<Person>) SelectedPersonStore.getInstance().getObject();
                    if (temp != null) {
                        personList.addAll(temp);
                    }
                    SelectedPersonStore.getInstance().setObject(null);
                    Person person = null;
                    if (personList != null && personList.size() > 0) {
                        person = personList.get(0);
                        if (!selectedPersons.contains(person)) {
                            updateSelection(person, true);
                        }
                    }
                } else {
                    // Other callers return only a user id and phone. A minimal Person is built
                    // from them, with pinyin set to ServerConfig.extSuffix, and added if it is not
                    // already selected.
                    String personId = data.getStringExtra("userid");
                    String phone = data.getStringExtra("phone");
                    Person person = new Person();
                    person.id = personId;
                    person.defaultPhone = phone;
                    person.pinyin = ServerConfig.extSuffix;
                    if (!(selectedPersons.contains(person))) {
                        updateSelection(person, true);
                    }
                }
                break;


            // Result of the profile screen opened by a tap in browse mode. Both edits find the
            // entry in contactList by Person equality, and nothing changes when need_refresh_view
            // is set.
            case 10:
                if (resultCode == RESULT_OK && data != null) {
                    Person p = (Person) data.getSerializableExtra("to_userinfo_persondetail");
                    boolean isEditRemark = data.getBooleanExtra("edit_remark", false);
                    boolean isRefresh = data.getBooleanExtra("need_refresh_view", false);
                    boolean isDeleteFriend = data.getBooleanExtra("delete_extfriend", false);
                    if (p != null) {
                        if (!isRefresh) {
                            if (isEditRemark) { //备注要在这里设置一下
                                int index = contactList.indexOf(p);
                                if (index >= 0) {
                                    Person temp = contactList.get(index);
                                    temp.remark_name = p.remark_name;
                                }
                            } else if (isDeleteFriend) {
                                contactList.remove(p);
                            }
                        }
                    }
                    contactAdapter.notifyDataSetChanged();
                }
                break;
            // The tag screen (12) and the local contacts screen (291) both return their whole
            // selection through the store, and it replaces the current one. The button and bottom
            // bar are redrawn, and if the child screen confirmed, this screen also ends with that
            // selection.
            case 12:
            case 291:


                List<Person> newpersonList = new ArrayList<Person>();
                List<Person> temp = (List<Person>) SelectedPersonStore.getInstance().getObject();
                if (temp != null) {
                    newpersonList.addAll(temp);
                }
                SelectedPersonStore.getInstance().setObject(null);

                selectedPersons.clear();
                selectedPersons.addAll(newpersonList);
                refreshAdapters();
                selectedPersonAdapter.notifyDataSetChanged();
                if (selectedPersons.size() > 0) {
                    confirmButton.setText(bottomText + "(" + selectedPersons.size() + ")");
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setText(bottomText);
                    confirmButton.setEnabled(false);
                }
                if (showBottomWhenEmpty) {
                    confirmButton.setEnabled(true);
                }
                bottomPersonBar.updateSelection(selectedPersons, showBottomWhenEmpty, bottomText);
                boolean isConfirmToEnd = data.getBooleanExtra("intent_is_confirm_to_end",
                        false);
                if (isConfirmToEnd) {
                    finishWithSelection();
                }
                break;
        }
    }

    /**
     * Child screens that edit the selection, local contacts and tags, first get the current list
     * through the store. They are started for results 291 and 12, which onActivityResult reads
     * back.
     */
    @Override
    public void onClick(View v) {
        if (v == mobileContactsEntry) {
            TrackUtils.reportWithKeyValue(getResources().getString(R.string.extfriend_invite_umengkey),
                    "入口点击量：" + getResources().getString(R.string.extrafriend_mobilecontact_invite),
                    "exfriend_invite");
            Bundle bandle = new Bundle();
            bandle.putString("intent_extra_groupid", groupId);
            bandle.putBoolean("intent_extra_from_chatting", fromChattingEdit);
            SelectedPersonStore.getInstance().setObject(selectedPersons);
            if (fromLightApp) {
                bandle.putBoolean("intent_extra_from_lightapp", true);
            }
            IntentHelper.startActivityForResultWithBundle(this, ExtraFriednLoacalContactActivity.class,
                    bandle, 291);

        } else if (v == phoneNumberEntry) {
            TrackUtils.reportWithKeyValue(getResources().getString(R.string.extfriend_invite_umengkey),
                    "入口点击量："
                            + getResources().getString(R.string.extrafriend_input_phone_invite), "exfriend_invite");
            // The phone-number entry passes fromChatting, read in every mode, while the footer
            // invite button below passes fromChattingEdit, read only in selection mode.
            InvitesPhoneNumberActivity.launch(this, null, groupId,
                    fromChatting, false, fromLightApp, this.getResources().getString(R.string.extraFriend));
        } else if (v == confirmButton) {
            confirmSelection();
        } else if (v == inviteButton) {
            InvitesPhoneNumberActivity.launch(this, null, groupId,
                    fromChattingEdit, false, fromLightApp,
                    this.getResources().getString(R.string.extraFriend));
        } else if (v == searchEdit) {//统计
            TrackUtils.reportSimple("exfriend_search");
        } else if (v == tabsLayout) {
            Intent data = new Intent();
            SelectedPersonStore.getInstance().setObject(selectedPersons);
            data.putExtra("intent_is_selectmodel", editMode);
            data.putExtra("is_show_bottom_btn_selected_empty", showBottomWhenEmpty);
            data.putExtra("intent_personcontact_bottom_text", bottomText);
            data.putExtra("intent_maxselect_person_count", maxSelectCount);
            data.setClass(OutSideFriendsActivity.this, ShowExtFriendTagsActivity.class);
            startActivityForResult(data, 12);
            if (editMode) {
                TrackUtils.reportWithLabel("exfriend_tag", "选人桥");
            } else {
                TrackUtils.reportWithLabel("exfriend_tag", "通讯录");
            }
        } else if (v == recommendsEntry) {
            // Opening the recommendations zeroes both stored counters and hides the badge straight
            // away.
            recommendCountView.setVisibility(View.GONE);
            UserPrefs.setRecommendExtFriendCount(0);
            UserPrefs.setExtFriendViewExtFriendCount(0);
            Intent intent = new Intent();
            intent.setClass(OutSideFriendsActivity.this, ExtraFriendRecommendActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Order matters here. Extras come first, then the lists that initView's adapter needs, then
     * the title bar and views. The loader starts next, and its finish callback tolerates a
     * presenter not yet created. Last come the presenter, listeners, guide and the broadcast
     * receiver that onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.act_outside_friends_mainview);

        readIntentExtras();
        initLists();
        initTitleBar(this);
        initView();
        OutSideFriendsActivity.this.getLoaderManager().initLoader(0, null, this);
        initPresenter();
        bindListeners();
        bindClickListeners();
        showGuideIfNeeded();
        IntentFilter filter = new IntentFilter();
        filter.addAction("define_extcontact_add_friend");
        filter.addAction("com.galvonex.share.invitejoingroup");
        filter.addAction("define_change_recommendfriend_count");
        registerReceiver(myBroadcastReceiver, filter);
    }

    /**
     * Unregisters the receiver registered in onCreate and calls the presenter's onDestory hook
     * before the base teardown.
     */
    @Override
    public void onDestroy() {

        if (null != myBroadcastReceiver
                && null != this) {
            unregisterReceiver(myBroadcastReceiver);
        }
        if (presenter != null)
            presenter.onDestory();
        super.onDestroy();
    }

    /**
     * Back goes through the overridden finish, so selection mode still returns the current
     * selection; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, paramKeyEvent);
    }
}

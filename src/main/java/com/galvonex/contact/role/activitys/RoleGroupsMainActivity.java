/*
 * Lets the user pick contact roles, or pick persons by browsing role groups, and hands the
 * selection back to the caller as an activity result. onCreate wires the views, reads the intent
 * extras and builds adapters over lists the activity owns. It then creates the presenter, which
 * loads role groups by app ids and answers through the overridden View callbacks: showRoleGroups,
 * showRoleMembers, showPersons and the loading and empty toggles. The fromPersonContact flag
 * splits two modes: in person mode, group taps open a per-role person screen and the selected
 * persons travel through SelectedPersonStore; otherwise taps open RoleGroupInfoActivity and the
 * selected roles travel as a serializable extra. Child screens report back in onActivityResult,
 * which either finishes this screen as well or takes over the returned selection.
 */
package com.galvonex.contact.role.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.domain.ContactRole;
import com.galvonex.contact.domain.RoleTag;
import com.galvonex.contact.domain.RoleTypeTags;
import com.galvonex.contact.extfriends.ExtfriendTagsDetailActivity;
import com.galvonex.contact.helper.SelectionLimitChecker;
import com.galvonex.contact.personselected.helper.BottomBarHelper;
import com.galvonex.contact.role.adapter.RoleListAdapter2;
import com.galvonex.contact.role.adapter.RoleAdapter;
import com.galvonex.contact.role.adapter.SelectedRoleAdapter;
import com.galvonex.contact.role.select.RoleDataContract;
import com.galvonex.contact.role.select.RoleDataPresenter;
import com.galvonex.contact.domain.RoleTypeRoles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoleGroupsMainActivity extends SwipeBackActivity implements RoleDataContract.View {
    private ListView mListView;
    public final int listMode = 1;

    private RoleAdapter searchAdapter;

    /**
     * Backing lists handed to RoleListAdapter2 in initData; showRoleGroups refills them in place
     * so the adapter keeps seeing the same list objects.
     */
    private List<RoleTag> groupList;
    private List<RoleTypeTags> roleList;
    private RoleListAdapter2 groupAdapter;
    private RoleDataContract.Presenter presenter;
    /**
     * Read from "intent_ismulti" in initData; decides whether toggleRoleSelection adds and removes
     * roles or replaces the whole selection with one role.
     */
    private boolean multiSelect = false;
    private HorizontalListView bottomDepartmentList;
    /**
     * Shared by selectedRoleAdapter and searchAdapter, so every change is made in place with
     * clear/add/addAll and both views show the same selection after notifyDataSetChanged.
     */
    private List<ContactRole> selectedRoles;
    private SelectedRoleAdapter selectedRoleAdapter;
    /**
     * Overwritten in initData with the "intent_req_appids" extra, so it is null when the caller
     * sends no app ids; passed to both the role load and every search.
     */
    private String appIds = "";
    /**
     * Label used for the role-mode bottom button; openPersonContactRoles also forwards this label,
     * not bottomText, to the person screen.
     */
    private String bottomBtnText = CursorUtils.getString(R.string.personcontactselect_default_btnText);
    private TextView bottomButton;
    private RelativeLayout emptyRoleLayout;
    private boolean fromPersonContact = false;
    private boolean showMe = false;
    private boolean multipleChoice = true;
    private boolean showSelectAll = true;
    /**
     * When true, updateBottomButton keeps the bottom button enabled even with zero persons
     * selected; the value is also forwarded to child screens.
     */
    private boolean showBottomBtnWhenEmpty = false;
    /**
     * Shared with selectedPersonAdapter; put into SelectedPersonStore before a child screen opens
     * and refilled from the store when that child returns.
     */
    private List<Person> selectedPersons;
    private SelectedPersonAdapter selectedPersonAdapter;
    private String bottomText;
    private boolean forwardMultiMode = false;
    /**
     * -1 is the default when the caller sends no limit; this class only forwards the value to
     * child screens.
     */
    private int maxSelect = -1;
    private TextView emptyDataText;
    private List<ContactRole> whiteList;
    private List<ContactRole> blackList;
    /**
     * Used only when fromJsBridge is set, to ask the presenter for the preselected persons.
     */
    private List<String> selectedPersonIds = null;
    private boolean fromJsBridge = false;

    private LinearLayout searchHeaderLayout;
    private ImageView searchClearImage;
    private EditText searchEdit;
    private TextView searchButton;
    private ListView searchResultList;
    /**
     * Search results for roles and per-type role members, refilled by showRoleMembers and shown
     * through searchAdapter.
     */
    private List<ContactRole> searchRoles;
    private List<RoleTypeRoles> searchPersons;
    /**
     * A value above 0 makes the new-style confirm button check the minimum count first; -1 and 0
     * skip the check.
     */
    private int minSelect = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init order matters: readIntentExtras touches bottomDepartmentList found by
        // initViews, initBottomView needs fromPersonContact, initData sets an adapter on the list
        // found by initSearchViews, initListeners attaches to searchAdapter created in initData,
        // and the presenter comes last because its callbacks write into those adapters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_role_group_main);
        initTitleBar(this);
        initViews();
        readIntentExtras();
        initSearchViews();
        initBottomView();
        initData();
        initListeners();
        initPresenter();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_role_main_title);
        // The title-bar back arrow behaves like the back key: person mode returns confirm=false so
        // the caller stays open, role mode returns the current roles.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromPersonContact) {
                    finishWithResult(false);
                } else {
                    finishWithSelection();
                }
            }
        });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mListView = findViewById(R.id.mListView);
        bottomDepartmentList = findViewById(R.id.listview_department_bottom);
        bottomButton = findViewById(R.id.tv_department_bottom_btn_new);
        emptyRoleLayout = findViewById(R.id.layout_empty_role);
        searchHeaderLayout = findViewById(R.id.search_common_header);
        emptyRoleLayout.setVisibility(View.GONE);

        // In person mode the button asks the caller to end as well (confirm=true); in role mode it
        // returns the selected roles.
        bottomButton.setOnClickListener(v -> {
            if (fromPersonContact) {
                finishWithResult(true);
            } else {
                finishWithSelection();
            }
        });

    }

    private void initListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows come first in the list, so the header count is subtracted to index
                // groupList; a tap on a header gives a negative index and is ignored. Example:
                // with one header, position 3 maps to groupList index 2.
                int headerCount = mListView.getHeaderViewsCount();
                if (position - headerCount >= 0) {
                    RoleTag g = groupList.get(position - headerCount);
                    if (g != null) {
                        // Person mode drills into the persons of that role group; role mode opens
                        // the group's role list for selection.
                        if (fromPersonContact) {
                            openPersonContactRoles(g.getAppId(),
                                    g.getRoleId(), RoleGroupsMainActivity.this);
                        } else {
                            openGroupInfo(g);
                        }
                    }
                }
            }
        });

        bottomDepartmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In person mode the strip shows selectedPersons, so tapping a chip removes the
                // person at that same position and refreshes the count.
                if (fromPersonContact) {
                    if (selectedPersons != null && selectedPersons.size() > 0) {
                        Person p = selectedPersons.get(position);
                        if (p != null) {
                            selectedPersons.remove(position);
                            selectedPersonAdapter.notifyDataSetChanged();
                            updateBottomButton();
                        }
                    }
                } else {
                    if (presenter != null) {
                        // In role mode the tapped role goes through toggleRoleSelection, which
                        // removes it when multi-select is on and it is already selected.
                        int headerCount = mListView.getHeaderViewsCount();
                        if (position - headerCount >= 0) {
                            final ContactRole g = selectedRoles.get(position - headerCount);
                            toggleRoleSelection(g);
                        }
                    }
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text swaps the main list for the search results and shows the clear icon;
                // empty text restores the main list and also hides the no-results text.
                String str = searchEdit.getText().toString();
                if (str != null && str.length() > 0) {
                    searchClearImage.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.VISIBLE);
                } else {
                    searchClearImage.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.GONE);
                    emptyDataText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A search runs after every edit with the trimmed text; empty or whitespace-only
                // text runs none, and results arrive through showRoleMembers.
                String key = s.toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    presenter.searchPersons(key, appIds);
                }
            }
        });

        searchAdapter.setListener(new RoleAdapter.OnRoleSelectListener() {
            @Override
            public void onRoleSelected(ContactRole g) {
                // A result tap opens the role's person list in person mode and changes the role
                // selection otherwise.
                if (g != null) {
                    if (fromPersonContact) {
                        openRoleTagsDetail(g);
                    } else {
                        toggleRoleSelection(g);
                    }
                }
            }
        });

        searchClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which restores the main list.
                searchEdit.setText("");
            }
        });
    }

    private void readIntentExtras() {
        // Each flag keeps its field default when the extra is missing; is_multiple_choice and
        // intent_is_show_selectAll default to true, the rest to false or -1.
        if (getIntent() != null) {
            fromPersonContact = getIntent().getBooleanExtra("intent_from_personcontact_selected", false);
            showMe = getIntent().getBooleanExtra("intent_is_showme", false);
            multipleChoice = getIntent().getBooleanExtra("is_multiple_choice", true);
            showSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);
            showBottomBtnWhenEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");
            maxSelect = getIntent().getIntExtra("intent_maxselect_person_count", -1);
            minSelect = getIntent().getIntExtra("intent_from_mini_selected", -1);
            forwardMultiMode = getIntent().getBooleanExtra("forward_multi_mode", false);
            // Falls back to the default button text when the caller sends null or an empty label.
            if (TextUtils.isEmpty(bottomText))
                bottomText = SystemUtils.getString2(R.string.personcontactselect_default_btnText);

            if (fromPersonContact) {
                // Widens the gap between person chips to 12 dp, converted to pixels for this
                // screen.
                bottomDepartmentList.setDividerWidth(DensityUtils.dipToPx(this, 12f));
            }


        }
    }


    /**
     * Builds the newer bottom bar; only used when person mode and the TeamSettings new-style flag
     * are both on.
     */
    BottomBarHelper personSelectHelper = new BottomBarHelper();

    private void initBottomView() {

        // Hides the old bottom layout and adds the helper's view into layout_detail_bottom
        // instead.
        if (fromPersonContact && TeamSettings.isNewContactSelectedStyle()) {
            findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
            View personSelectedView = personSelectHelper.createView(new BottomBarHelper.BottomBarCallback() {
                @Override
                public void onConfirmClick() {
                    if (fromPersonContact) {
                        if (minSelect > 0) {
                            // The screen finishes only when checkMinSelected returns false for the
                            // current persons and minSelect.
                            boolean isMinLimited = SelectionLimitChecker.getInstance().checkMinSelected(RoleGroupsMainActivity.this, minSelect, selectedPersons);
                            if (!isMinLimited) {
                                finishWithResult(true);
                            }
                        } else {
                            finishWithResult(true);
                        }
                    } else {
                        finishWithSelection();
                    }
                }

                @Override
                public void onCountClick() {
                    personSelectHelper.openSelectedList(RoleGroupsMainActivity.this);
                }
            });
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(personSelectedView);


        }
    }


    /**
     * Used by scrollToLastItem to run the scroll later on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };


    private void scrollToLastItem() {
        // Scrolls the bottom strip to the newest selected role 100 ms later; with 3 selected roles
        // it selects index 2, and with none it does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedRoleAdapter != null) {
                    if (selectedRoleAdapter.getCount() > 0) {
                        bottomDepartmentList.setSelection(selectedRoleAdapter.getCount() - 1);
                    }
                }
            }
        }, 100);
    }

    private void openGroupInfo(RoleTag g) {
        // Sends the current selection as the white list plus the black list; the child's answer
        // comes back under request code 1 in onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("intent_white_list", (Serializable) selectedRoles);
        intent.putExtra("intent_appid", g.getAppId());
        intent.putExtra("intent_groupid", g.getRoleId());
        intent.putExtra("intent_ismulti", multiSelect);
        intent.putExtra("intent_black_list", (Serializable) blackList);
        intent.setClass(this, RoleGroupInfoActivity.class);
        startActivityForResult(intent, 1);
    }

    private void updateBottomButton() {
        // Shows the count next to the label: with bottomText "OK" and 2 persons the button reads
        // "OK(2)"; with none it reads "OK" and is disabled.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            bottomButton.setEnabled(true);
            bottomButton.setClickable(true);
            bottomButton.setText(bottomText + "(" + selectedPersons.size() + ")");
        } else {
            bottomButton.setEnabled(false);
            bottomButton.setClickable(false);
            bottomButton.setText(bottomText);
        }
        // Applied after the count check so it overrides the disabled state for an empty selection.
        if (showBottomBtnWhenEmpty) {
            bottomButton.setEnabled(true);
            bottomButton.setClickable(true);
        }
        // The new-style bar has its own count view, so it gets the same list, flag and label.
        if (TeamSettings.isNewContactSelectedStyle() && fromPersonContact) {
            personSelectHelper.updateSelection(selectedPersons, showBottomBtnWhenEmpty, bottomText);
        }
    }


    private void initData() {
        // All lists are created before the adapters so each adapter holds these exact objects;
        // later updates mutate them rather than replacing them.
        groupList = new ArrayList<>();
        roleList = new ArrayList<>();
        selectedRoles = new ArrayList<ContactRole>();
        searchRoles = new ArrayList<>();
        searchPersons = new ArrayList<>();
        selectedPersons = new ArrayList<Person>();
        groupAdapter = new RoleListAdapter2(this, groupList, roleList);
        groupAdapter.setCheckMode(false);
        mListView.setAdapter(groupAdapter);

        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedRoleAdapter = new SelectedRoleAdapter(this, selectedRoles);
        // The bottom strip shows persons in person mode and roles otherwise.
        if (fromPersonContact) {
            bottomDepartmentList.setAdapter(selectedPersonAdapter);
        } else {
            bottomDepartmentList.setAdapter(selectedRoleAdapter);
        }

        // searchAdapter gets selectedRoles so it can mark selected results; the check marks are
        // hidden in person mode, where a tap opens a screen instead.
        searchAdapter = new RoleAdapter(RoleGroupsMainActivity.this, searchRoles, searchPersons, selectedRoles);
        if (fromPersonContact) {
            searchAdapter.setShowCheck(false);
        } else {
            searchAdapter.setShowCheck(true);
        }
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setVisibility(View.GONE);

        // Roles the caller already chose become the starting selection.
        whiteList = (List<ContactRole>) getIntent().getSerializableExtra("intent_white_list");
        multiSelect = getIntent().getBooleanExtra("intent_ismulti", false);
        appIds = getIntent().getStringExtra("intent_req_appids");
        if (whiteList != null && !whiteList.isEmpty()) {
            selectedRoles.addAll(whiteList);
            selectedRoleAdapter.notifyDataSetChanged();
        }
        blackList = (List<ContactRole>) getIntent().getSerializableExtra("intent_black_list");


        // Role-mode button state; in person mode updateBottomButton below overwrites the label
        // with the person count.
        if (selectedRoles != null && !selectedRoles.isEmpty()) {
            bottomButton.setEnabled(true);
            bottomButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        } else {
            bottomButton.setEnabled(false);
            bottomButton.setText(bottomBtnText);
        }

        if (fromPersonContact) {
            // The caller may leave its current persons in the shared store; they are copied in and
            // the store is cleared so a later read does not pick up this list.
            List<Person> selestedPersonCache = ((List<Person>) SelectedPersonStore.getInstance().getObject());
            if (selestedPersonCache != null && selestedPersonCache.size() > 0) {
                selectedPersons.clear();
                selectedPersons.addAll(selestedPersonCache);
                SelectedPersonStore.getInstance().clear();
            }
            updateBottomButton();
        }
        // Kept in a static field so other screens can read it; onDestroy resets it to null.
        ignorePersonIds = getIntent().getStringArrayListExtra("intent_from_ignores_person_ids");
        selectedPersonIds = getIntent().getStringArrayListExtra("intent_from_selected_person_ids");
        fromJsBridge = getIntent().getBooleanExtra("intent_from_js_bridge", false);
    }

    private void initPresenter() {
        // Roles always load by app ids; in JS-bridge mode the preselected person ids are also
        // resolved and come back through showPersons.
        presenter = new RoleDataPresenter(this);
        presenter.attachView(this);
        presenter.loadRolesByAppIds(appIds);
        if (fromJsBridge) {
            presenter.loadPersonsByIds(selectedPersonIds);
        }
    }


    private void initSearchViews() {
        searchResultList = findViewById(R.id.mListView_Search);
        searchButton = findViewById(R.id.searchBtn);
        // The search button stays hidden because searching runs on every text change.
        searchButton.setVisibility(View.GONE);
        searchEdit = findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.contact_role_search_hint);
        searchClearImage = findViewById(R.id.search_header_clear);
        emptyDataText = findViewById(R.id.tv_empty_data);
    }

    private void finishWithSelection() {
        Intent intent = new Intent();
        // Roles go back under "intent_selected_back", the same key this screen reads from
        // RoleGroupInfoActivity in onActivityResult.
        intent.putExtra("intent_selected_back", (Serializable) selectedRoles);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void openRoleTagsDetail(ContactRole g) {
        Intent intent = new Intent();
        // The child screen reads the current persons from the shared store; the forward intent and
        // multi mode are copied from this screen's own intent, and the answer returns under
        // request code 291.
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        intent.setClass(this, ExtfriendTagsDetailActivity.class);
        intent.putExtra("forward_intent", (Parcelable) getIntent().getParcelableExtra("forward_intent"));
        intent.putExtra("forward_multi_mode", getIntent().getBooleanExtra("forward_multi_mode", false));
        intent.putExtra("intent_companyRole_tags_title", g.getRolename());
        intent.putExtra("intent_companyRole_tags_id", g.getId());
        intent.putExtra("intent_is_from_companyRole_tags", true);
        intent.putExtra("intent_is_select_model", true);
        intent.putExtra("intent_is_showme", showMe);
        intent.putExtra("intent_is_multi", multiSelect);
        intent.putExtra("intent_is_show_selectAll", showSelectAll);
        intent.putExtra("is_show_bottom_btn_selected_empty", showBottomBtnWhenEmpty);
        intent.putExtra("intent_personcontact_bottom_text", bottomText);
        intent.putExtra("intent_maxselect_person_count", maxSelect);
        startActivityForResult(intent, 291);
    }

    /**
     * 多选/单选 选中之后更新操作
     */
    private void toggleRoleSelection(ContactRole g) {
        if (selectedRoles == null) {
            selectedRoles = new ArrayList<>();
        }
        // Multi-select toggles by list membership; single-select replaces the selection. Example:
        // single mode with A selected and B tapped leaves [B]; multi mode with [A] and A tapped
        // leaves [].
        if (multiSelect) {
            if (selectedRoles.contains(g)) {
                selectedRoles.remove(g);
            } else {
                selectedRoles.add(g);
            }
        } else {
            selectedRoles.clear();
            selectedRoles.add(g);
        }
        // Both adapters read selectedRoles, so both are refreshed.
        selectedRoleAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
        if (selectedRoles != null && !selectedRoles.isEmpty()) {
            bottomButton.setEnabled(true);
            bottomButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        } else {
            bottomButton.setEnabled(false);
            bottomButton.setText(bottomBtnText);
        }
        scrollToLastItem();
    }

    private void setSelectedRoles(List<ContactRole> roles) {
        // A null list keeps the current selection, but the strip and button are still refreshed.
        if (roles != null) {
            selectedRoles.clear();
            selectedRoles.addAll(roles);
        }
        selectedRoleAdapter.notifyDataSetChanged();
        if (selectedRoles != null && !selectedRoles.isEmpty()) {
            bottomButton.setEnabled(true);
            bottomButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        } else {
            bottomButton.setEnabled(false);
            bottomButton.setText(bottomBtnText);
        }
    }

    private void finishWithResult(boolean confirmToEnd) {
        Intent intent = new Intent();
        // Persons travel through SelectedPersonStore, not the intent; the flag tells the caller
        // whether to close as well.
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        intent.putExtra("intent_is_confirm_to_end", confirmToEnd);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    public void openPersonContactRoles(String appId, String roleId, Activity context) {
        Intent intent = new Intent();
        // Results come back to the activity passed as context, which is this activity in the only
        // call here, under request code 291.
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        intent.setClass(this, PersonContactRolesActivity.class);
        intent.putExtra("intent_is_showme", showMe);
        intent.putExtra("is_multiple_choice", multipleChoice);
        intent.putExtra("intent_is_show_selectAll", showSelectAll);
        intent.putExtra("intent_appid", appId);
        intent.putExtra("intent_groupid", roleId);
        intent.putExtra("intent_from_mini_selected", minSelect);
        // Share message extras from the incoming intent are wrapped in a new nested intent, so
        // only ShareMsg and ShareMergeMsgs are forwarded, and only when present.
        Intent forwardIntent = new Intent();
        SendMessageItem shareMsg = (SendMessageItem) getIntent().getSerializableExtra("ShareMsg");
        List<SendMessageItem> mergeMsg = (List<SendMessageItem>) getIntent().getSerializableExtra("ShareMergeMsgs");
        if (shareMsg != null)
            forwardIntent.putExtra("ShareMsg", shareMsg);
        if (mergeMsg != null) {
            forwardIntent.putExtra("ShareMergeMsgs", (Serializable) mergeMsg);
        }
        intent.putExtra("forward_intent", forwardIntent);
        intent.putExtra("intent_maxselect_person_count", maxSelect);
        intent.putExtra("forward_multi_mode", forwardMultiMode);
        intent.putExtra("is_show_bottom_btn_selected_empty", showBottomBtnWhenEmpty);
        intent.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        context.startActivityForResult(intent, 291);
    }

    @Override
    public void showRoleGroups(List<RoleTag> gs, List<RoleTypeTags> rs) {
        // A null list leaves the previous contents in place; the adapter is refreshed either way.
        if (gs != null) {
            groupList.clear();
            groupList.addAll(gs);
        }
        if (rs != null) {
            roleList.clear();
            roleList.addAll(rs);
        }
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRoleMembers(List<ContactRole> runinfoList, List<RoleTypeRoles> persionList) {
        // Null lists keep the previous results, so a failed search leaves the old ones on screen.
        if (runinfoList != null) {
            searchRoles.clear();
            searchRoles.addAll(runinfoList);
        }
        if (persionList != null) {
            searchPersons.clear();
            searchPersons.addAll(persionList);
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyStateVisible(boolean visible) {
        if (visible) {
            emptyRoleLayout.setVisibility(View.VISIBLE);
        } else {
            emptyRoleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPersonsEmptyVisible(boolean visible) {
        if (visible) {
            emptyDataText.setVisibility(View.VISIBLE);
        } else {
            emptyDataText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoading(boolean active) {
        if (active) {
            // Shows the shared loading dialog with an empty message while the presenter works.
            LoadingDialogHelper.getInstance().showDialog(this, "");
        } else {
            LoadingDialogHelper.getInstance().dismissDialog();
        }
    }

    @Override
    public void showPersons(List<Person> list) {
        // Only the JS-bridge load fills the selection, and an empty or null answer leaves the
        // current persons unchanged.
        if (fromJsBridge) {
            if (list != null && !list.isEmpty()) {
                selectedPersons.clear();
                selectedPersons.addAll(list);
                updateBottomButton();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 291:
                if (data != null) {
                    if (Activity.RESULT_OK == resultCode) {
                        // Confirm means the child finished the selection, so this screen closes
                        // too, adding forward_multi_send when it was opened in forward multi mode.
                        boolean confirm = data.getBooleanExtra("intent_is_confirm_to_end", false);
                        if (confirm) {
                            Intent intent = new Intent();
                            intent.putExtra("intent_is_confirm_to_end", true);
                            if (getIntent().getBooleanExtra("forward_multi_mode", false)) {
                                intent.putExtra("forward_multi_send", true);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // The store list is copied before selectedPersons is cleared, so the
                            // persons survive even if the store returned the very list this screen
                            // put there; the store is then emptied.
                            List<Person> tempPersons = new ArrayList<Person>();
                            List<Person> selestedPersonCache = ((List<Person>) SelectedPersonStore.getInstance().getObject());
                            if (selestedPersonCache != null) {
                                tempPersons.addAll(selestedPersonCache);
                            }
                            SelectedPersonStore.getInstance().setObject(null);
                            selectedPersons.clear();
                            selectedPersons.addAll(tempPersons);
                            selectedPersonAdapter.notifyDataSetChanged();
                            updateBottomButton();
                        }
                    }
                }
                break;
            case 1:
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        // intent_confirm_end makes this screen take the returned roles and close;
                        // otherwise the roles only replace the current selection.
                        List<ContactRole> selestedRolesCache = (List<ContactRole>) data.getSerializableExtra("intent_selected_back");
                        boolean confirmAndEnd = data.getBooleanExtra("intent_confirm_end", false);
                        if (confirmAndEnd) {
                            if (selestedRolesCache != null) {
                                selectedRoles.clear();
                                selectedRoles.addAll(selestedRolesCache);
                            }
                            finishWithSelection();
                        } else {
                            setSelectedRoles(selestedRolesCache);
                        }
                    }
                }
                break;
        }
    }

    // Person ids to leave out of selection; cleared when this screen is destroyed
    public static List<String> ignorePersonIds = null;

    @Override
    public void onBackPressed() {
        // A result is set and finish called first; the superclass handling then runs.
        if (fromPersonContact) {
            finishWithResult(false);
        } else {
            finishWithSelection();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Resets the static ignore list so the next opening of this screen does not inherit it.
        ignorePersonIds = null;
        super.onDestroy();
    }
}

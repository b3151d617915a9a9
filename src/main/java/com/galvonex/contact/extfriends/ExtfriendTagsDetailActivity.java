/*
 * Shows the members of one tag, or of a company role, in an indexed list. Intent extras decide
 * whether the screen manages the tag (rename, add members, remove one by long press, delete the
 * tag) or picks people from it. onCreate reads the extras, then builds the title bar, the optional
 * new-style bottom bar, the views and the listeners, and starts the presenter last. The presenter
 * later calls back showMembers, showSelectedPersons and showIndexLetters. tagPersons and
 * selectedPersons are created once and handed to the adapters; they are always cleared and
 * refilled in place, and each change is followed by notifyDataSetChanged. Picked people are passed
 * to and from other screens through the SelectedPersonStore singleton.
 */
package com.galvonex.contact.extfriends;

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

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonListAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.helper.SelectionLimitChecker;
import com.galvonex.contact.personselected.helper.BottomBarHelper;
import com.galvonex.domain.ExtTag;
import com.galvonex.ui.contract.ExtfriendTagsPresenter;
import com.galvonex.ui.presenter.RoleMemberPresenter;
import com.galvonex.ui.view.ExtfriendTagsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 标签详情界面
 */
public class ExtfriendTagsDetailActivity extends SwipeBackActivity implements ExtfriendTagsView {

    /**
     * Request codes used with startActivityForResult and matched in onActivityResult. modeDetail
     * is the code for the user-info screen, and its result is not handled there.
     */
    public final int requestPickFriends = 1;
    public final int requestSetTags = 2;
    public final int modeDetail = 3;
    private View headerView;
    private Intent forwardIntent;

    private ExtfriendTagsPresenter presenter;

    private IndexableListView listView;

    private TextView tagNameView;
    private TextView companyRoleNameView;
    private PersonListAdapter personAdapter;

    private ListDialog actionDialog = null;
    private LinearLayout addTagPersonsLayout;
    private LinearLayout headerMainLayout;

    /**
     * Tag passed in by the caller. The presenter receives it only when the screen is not in
     * company-role mode.
     */
    private ExtTag tagInfo = null;
    //角色
    private String companyRoleTagId;
    private String companyRoleTitle;
    /**
     * When true, members load by companyRoleTagId instead of tagInfo, the role title replaces the
     * tag name in the title bar, and in select mode the search box is shown.
     */
    private boolean fromCompanyRole = false;
    private boolean isShowMe = false;
    private String tagName = null;
    private boolean selectMode = false;
    private boolean multiSelect = true;
    /**
     * Inverted flag. True means the select-all icon is unchecked, so the next tap selects every
     * member. False means all members are selected, so the next tap deselects them.
     */
    private boolean selectAllChecked = true;

    private HorizontalListView selectedList;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private SelectedPersonAdapter selectedAdapter;
    private List<Person> selectedPersons;
    private TextView confirmButton;
    private LinearLayout searchRoot;
    private TextView searchButton;
    private EditText searchEdit;
    ImageView searchClear;
    private List<Person> tagPersons;

    private boolean showSelectAll = true;
    private boolean showBottomBtnWhenEmpty = false;
    private String bottomText;
    private boolean forwardMultiMode = false;
    /**
     * Both stay -1 when the caller gives no limit, and both are handed unchanged to
     * SelectionLimitChecker.
     */
    private int maxSelectCount = -1;
    private int minSelect = -1;
    RelativeLayout bottomSelectLayout;
    /**
     * Builds its view only in initBottomSelect (new style plus select mode), but
     * refreshConfirmButton calls updateSelection on it whenever selectMode is set.
     */
    BottomBarHelper bottomSelectHelper = new BottomBarHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntentData must run first because the title bar, bottom bar and views all read its
        // flags. initViews must come before initListeners, which attach to the views it looks up.
        // The presenter is started last so its callbacks find the adapters already built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_extfriend_tags_detail);
        initIntentData();
        initTitleBar(this);
        initBottomSelect();
        initViews();
        initListeners();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new RoleMemberPresenter(this);
        presenter.attachView(this);
        // Role mode passes the show-me flag and loads by role id. Otherwise the members of tagInfo
        // are loaded.
        if (fromCompanyRole) {
            presenter.setShowMe(isShowMe);
            presenter.loadRoleMembers(companyRoleTagId);
        } else {
            presenter.loadExtUsers(tagInfo);
        }
    }

    /*多选态时，点击单个联系人事件;
    单选态，点击单个联系人事件*/
    private void togglePerson(Person p) {
        // Single select replaces the whole selection with p. Multi-select removes p if it is
        // already chosen and unchecks select-all; otherwise it checks the limits, adds p and
        // recomputes the select-all icon. Both adapters and the confirm button are refreshed
        // afterwards.
        if (!multiSelect) {//单选逻辑
            selectedPersons.clear();
            selectedPersons.add(p);
        } else {
            // Membership is decided by the presenter. The loop then looks for a matching id before
            // removing, and removing anyone always leaves select-all unchecked.
            if (presenter.containsMember(p, selectedPersons)) {
                for (int i = 0; i < selectedPersons.size(); i++) {
                    if (p.id.equals(selectedPersons.get(i).id)) {
                        selectedPersons.remove(p);
                        selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                        selectAllChecked = true;

                        break;
                    }
                }
            } else {
                // 多选 & 转发多选消息(只有转发)
                if (forwardMultiMode && (selectedPersons != null && selectedPersons.size() >= 9)) {
                    // In forward multi mode a fixed cap of 9 applies on top of maxSelectCount.
                    // With 9 already chosen, the toast shows and the tenth person is refused.
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getResString(R.string.forward_max_count));
                    return;
                }
                // 最大选择人数限制
                if (SelectionLimitChecker.getInstance().checkMaxSelected(
                        ExtfriendTagsDetailActivity.this, maxSelectCount,
                        selectedPersons)) {
                    // A true result from checkMaxSelected against maxSelectCount stops the add and
                    // leaves the selection unchanged.
                    return;
                }

                selectedPersons.add(p);
                // The icon turns checked only when every tag member is now selected, for example
                // when picking the third of three members.
                if (presenter.containsAllMembers(tagPersons, selectedPersons)) {
                    selectAllIcon.setImageResource(R.drawable.common_select_check);
                    selectAllChecked = false;
                } else {
                    selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                    selectAllChecked = true;
                }
            }
        }

        // The selected strip, the member checkboxes and the confirm label all read
        // selectedPersons, so all three are refreshed.
        selectedAdapter.notifyDataSetChanged();
        personAdapter.notifyDataSetChanged();
        refreshConfirmButton();
    }

    /**
     * Both lists are created even when there is no intent, so later code can use them without null
     * checks. Each extra falls back to the default shown when absent.
     */
    private void initIntentData() {
        selectedPersons = new ArrayList<>();
        tagPersons = new ArrayList<>();
        if (getIntent() != null) {
            tagName = getIntent().getStringExtra("intent_set_extfriendtags_values");
            tagInfo = (ExtTag) getIntent().getSerializableExtra("intent_from_preview_taginfo");
            selectMode = getIntent().getBooleanExtra("intent_is_select_model", false);
            fromCompanyRole = getIntent().getBooleanExtra("intent_is_from_companyRole_tags", false);
            companyRoleTagId = getIntent().getStringExtra("intent_companyRole_tags_id");
            companyRoleTitle = getIntent().getStringExtra("intent_companyRole_tags_title");
            isShowMe = getIntent().getBooleanExtra("intent_is_showme", false);
            multiSelect = getIntent().getBooleanExtra("intent_is_multi", true);
            forwardMultiMode = getIntent().getBooleanExtra("forward_multi_mode", false);
            forwardIntent = getIntent().getParcelableExtra("forward_intent");
            showSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);
            showBottomBtnWhenEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");
            maxSelectCount = getIntent().getIntExtra("intent_maxselect_person_count", -1);
            minSelect = getIntent().getIntExtra("intent_from_mini_selected", -1);
            // An empty or missing caller text falls back to the default button label resource.
            if (TextUtils.isEmpty(bottomText)) {
                bottomText = CursorUtils.getResString(R.string.personcontactselect_default_btnText);
            }

        }
    }

    /**
     * Binds the views, inflates the tag header, and attaches the adapters to the shared lists. It
     * then shows or hides the search, select-all, bottom bar and header according to selectMode,
     * multiSelect, showSelectAll and fromCompanyRole.
     */
    private void initViews() {
        listView = findViewById(R.id.lv_tags_persons);
        selectAllIcon = findViewById(R.id.iv_selectAll);
        searchRoot = (LinearLayout) findViewById(R.id.search_root);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchClear = (ImageView) findViewById(R.id.search_header_clear);
        //角色
        companyRoleNameView = (TextView) findViewById(R.id.common_member_item_tv_name);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.extfriend_tags_detail_header, null);
        tagNameView = headerView.findViewById(R.id.tv_extfriend_tag);
        headerMainLayout = headerView.findViewById(R.id.ll_header_main);
        if (!StringUtils2.isBlank(tagName)) {
            tagNameView.setText(tagName);
        }
        addTagPersonsLayout = headerView.findViewById(R.id.ll_add_tagpersons);
        // The header is added before setAdapter, which ListView requires on older Android
        // releases.
        listView.addHeaderView(headerView);
        personAdapter = new PersonListAdapter(this, tagPersons, selectedPersons);
        if (selectMode) {
            personAdapter.setShowCheckBox(true);
        } else {
            personAdapter.setShowCheckBox(false);
        }
        personAdapter.setShowSections(true);
        personAdapter.setShowSections(true);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(personAdapter);

        confirmButton = findViewById(R.id.confirm_btn);
        bottomSelectLayout = findViewById(R.id.bottom_select_persons);
        selectedList = findViewById(R.id.hlv_selected_person);
        selectAllLayout = findViewById(R.id.ll_select_all);
        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedList.setAdapter(selectedAdapter);
        // The list is still empty at this point, so the confirm button normally starts disabled.
        if (selectedPersons != null) {
            if (selectedPersons.size() == 0) {
                confirmButton.setEnabled(false);
                confirmButton.setClickable(false);

            } else {
                confirmButton.setEnabled(true);
                confirmButton.setClickable(true);
                confirmButton.setText(this.bottomText + "(" + selectedPersons.size() + ")");
            }
        }
        //选择模式
        if(selectMode) {
            // Select mode shows the bottom bar and hides the tag-management header. The select-all
            // row appears only for multi-select with showSelectAll in role mode, because the
            // non-role branch below hides it again.
            bottomSelectLayout.setVisibility(View.VISIBLE);
            if (multiSelect) {
                if (showSelectAll) {
                    selectAllLayout.setVisibility(View.VISIBLE);
                } else {
                    selectAllLayout.setVisibility(View.GONE);
                }
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
            headerMainLayout.setVisibility(View.GONE);
            if (fromCompanyRole) {
                searchRoot.setVisibility(View.VISIBLE);
                if (!StringUtils2.isBlank(companyRoleTitle)) {
                    companyRoleNameView.setText(companyRoleTitle);
                }
            } else {
                selectAllLayout.setVisibility(View.GONE);
                searchRoot.setVisibility(View.GONE);
            }
            bottomSelectHelper.updateSelection(selectedPersons, showBottomBtnWhenEmpty, bottomText);
        } else {
            // Browse mode shows the header (tag name and add-members row) and hides every
            // selection control.
            searchRoot.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            bottomSelectLayout.setVisibility(View.GONE);
            headerMainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires taps on rows, header items, title-area controls, the selected strip and the search
     * box. Each handler either edits selectedPersons or starts another screen whose result comes
     * back in onActivityResult.
     */
    private void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });
        addTagPersonsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddPersons();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header are ignored. List positions count the header, so its count is
                // subtracted; with one header, position 1 maps to tagPersons index 0.
                if (headerView == view) return;
                if (tagPersons.size() <= 0) {
                    return;
                }
                int delta = listView.getHeaderViewsCount();

                Person person = tagPersons.get(position - delta);
                if (person != null) {
                    if (selectMode) {
                        togglePerson(person);
                    } else {
                        // Outside select mode a tap opens the person's profile.
                        IntentHelper.openUserInfoForResult(ExtfriendTagsDetailActivity.this, person, modeDetail);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Always returns true so the long press is consumed and no normal click follows.
                // The guards only skip invalid positions.
                if (headerView == parent) return true;
                if (position < 0) {
                    return true;
                }
                if (tagPersons.size() <= 0) {
                    return true;
                }
                int delta = listView.getHeaderViewsCount();
                // Positions inside the header give a negative index and are ignored.
                if (position - delta < 0) {
                    return true;
                }
                Person person = tagPersons.get(position - delta);
                if (person != null) {
                    // The person is wrapped in a one-element list. The true flag here marks
                    // removal, while onActivityResult passes false when adding picked people.
                    List<Person> removeDys = new ArrayList<>();
                    removeDys.add(person);
                    DialogUtils.showDialog(ExtfriendTagsDetailActivity.this,
                            getString(R.string.extfriend_tags_delete_warning), "",
                            getString(R.string.cancel),
                            null,
                            getString(R.string.userinfo_destory),
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View view) {
                                    presenter.updateTagMembers(tagNameView.getText().toString(), removeDys, true);
                                }
                            });
                }
                return true;
            }
        });
        // Opens the rename screen with the current name; the new name comes back under
        // requestSetTags.
        tagNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转修改标签界面
                Intent data = new Intent();
                data.setClass(ExtfriendTagsDetailActivity.this, SetExtFriendTags.class);
                data.putExtra("intent_previous_values", tagNameView.getText().toString());
                data.putExtra("intent_is_from_tagsdetail", true);
                startActivityForResult(data, requestSetTags);
            }
        });
        selectAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true while the icon is unchecked, so a tap selects everyone; after
                // select-all the flag is false and the next tap clears them.
                selectAllPersons(selectAllChecked);
            }
        });
        selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip in the horizontal selected strip toggles that person, which in
                // multi-select removes them.
                Person person = selectedPersons.get(position);
                if (person != null) {
                    togglePerson(person);
                }
            }
        });
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which hides the clear icon, restores
                // the select-all row and searches with an empty query.
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In role mode the select-all row is hidden while a query is present. When the box
                // empties, the row returns according to showSelectAll.
                String query = searchEdit.getText().toString();
                if (query != null && query.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                    if (fromCompanyRole) {
                        selectAllLayout.setVisibility(View.GONE);
                    }
                } else {
                    searchClear.setVisibility(View.GONE);
                    if (fromCompanyRole) {
                        if (showSelectAll) {
                            selectAllLayout.setVisibility(View.VISIBLE);
                        } else {
                            selectAllLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends the trimmed text to the presenter, so a query of only spaces
                // searches with an empty string.
                String query = s.toString().trim();
                presenter.search(query);
            }
        });
    }

    /**
     * Only when the team uses the new selection style and the screen is in select mode: the old
     * bottom layout is hidden and the helper's bar is added in its place. It depends on
     * selectMode, which is why onCreate calls it after initIntentData.
     */
    private void initBottomSelect() {
        if (TeamSettings.isNewContactSelectedStyle() && selectMode) {
            findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
            View view = bottomSelectHelper.createView(new BottomBarHelper.BottomBarCallback() {
                @Override
                public void onConfirmClick() {
                    // The new bar's confirm checks minSelect first. A true result stops the
                    // finish, whereas the old confirm button skips this check.
                    boolean showToast = SelectionLimitChecker.getInstance().checkMinSelected(
                            ExtfriendTagsDetailActivity.this,
                            minSelect, selectedPersons);
                    if (!showToast) {
                        finishWithResult(true);
                    }
                }

                @Override
                public void onCountClick() {
                    bottomSelectHelper.openSelectedList(ExtfriendTagsDetailActivity.this);
                }
            });
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(view);
        }
    }

    /**
     * With items selected the label shows the count, for example "Send" with 3 people gives
     * "Send(3)". With none, the label is plain and the button is disabled unless
     * showBottomBtnWhenEmpty forces it enabled.
     */
    private void refreshConfirmButton() {
        if (selectedPersons != null && selectedPersons.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setText(this.bottomText + "(" + selectedPersons.size() + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setText(this.bottomText);
        }
        if (showBottomBtnWhenEmpty) {
            confirmButton.setEnabled(true);
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }
        // Keeps the new-style bottom bar in step with the same selection and text.
        if (selectMode) {
            bottomSelectHelper.updateSelection(selectedPersons, showBottomBtnWhenEmpty, bottomText);
        }
    }

    /**
     * The current members are placed in SelectedPersonStore before the picker opens. The picker's
     * choice returns through the same store and is read under requestPickFriends.
     */
    private void openAddPersons() {
        Intent data = new Intent();
        data.putExtra("isEditModle", true);
        data.setClass(this, OutSideFriendsActivity.class);
        data.putExtra("is_multiple_choice", true);
        data.putExtra("intent_is_from_person_select", true);
        SelectedPersonStore.getInstance().setObject(tagPersons);
        startActivityForResult(data, requestPickFriends);
    }

    /**
     * The dialog is built and shown through showResIds on the first call and kept in actionDialog;
     * later calls only call show() on that instance.
     */
    private void showActionDialog() {
        if (actionDialog == null) {
            actionDialog = new ListDialog(this);

            List<Integer> data = new ArrayList<Integer>();
            data.add(R.string.extfriend_tags_delete);
            data.add(R.string.btn_dialog_cancel);
            actionDialog.showResIds(data, new ListDialog.ItemClickListener() {

                @Override
                public void onItemSelected(int resId) {
                    actionDialog.dismiss();
                    switch (resId) {
                        case R.string.extfriend_tags_delete: {
                            TrackUtils.reportSimple("exfriend_tag_delete");
                            // The name is read from the header text, so a rename made earlier on
                            // this screen is the one deleted.
                            presenter.deleteTag(tagNameView.getText().toString());
                        }
                        break;
                        case R.string.btn_dialog_cancel: {
                            actionDialog.dismiss();
                        }
                        break;
                    }
                }
            });
        } else {
            actionDialog.show();
        }

    }

    /**
     * Removes from selectedPersons everyone the presenter finds in persons, and does nothing for
     * null. After a removal i is stepped back so the element that shifted into slot i is checked
     * too. For example, with [A,B,C] and persons {A,B}, A goes, then B, leaving [C].
     */
    private void removeSelectedPersons(List<Person> persons) {
        if (persons != null) {
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (i >= 0 && presenter.containsMember(selectedPersons.get(i), persons)) {
                    selectedPersons.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * The selection travels through SelectedPersonStore rather than the result intent. The flag is
     * true from the confirm buttons and false from the back button in select mode.
     */
    private void finishWithResult(boolean confrimToEnd) {
        Intent returnData = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        returnData.putExtra("intent_is_confirm_to_end", confrimToEnd);
        setResult(Activity.RESULT_OK, returnData);

        if (forwardMultiMode) {
            returnData.putExtra("forward_multi_send", true);
        }
        super.finish();
    }

    /**
     * With check true, tag members not yet chosen are added and duplicates are skipped. With
     * false, every tag member is removed, and any selected person outside the tag stays selected.
     */
    private void selectAllPersons(boolean check) {
        if (check) {
            for (int i = 0; i < tagPersons.size(); i++) {
                Person per = tagPersons.get(i);
                if (!presenter.containsMember(per, selectedPersons)) {
                    selectedPersons.add(per);
                }
            }
            selectAllIcon.setImageResource(R.drawable.common_select_check);
            selectAllChecked = false;
        } else {
            removeSelectedPersons(tagPersons);
            selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
            selectAllChecked = true;
        }
        selectedAdapter.notifyDataSetChanged();
        personAdapter.notifyDataSetChanged();
        refreshConfirmButton();
    }

    /**
     * The title is the tag name, replaced by the role title when in role mode and that title is
     * not blank. The right "more" button, which opens the delete dialog, is shown only outside
     * select mode.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(tagName);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(getString(R.string.contact_more));
        if (selectMode) {
            titleBar.setRightBtnStatus(View.GONE);
        } else {
            titleBar.setRightBtnStatus(View.VISIBLE);
        }
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog();
            }
        });

        if (fromCompanyRole) {
            if (!StringUtils2.isBlank(companyRoleTitle)) {
                titleBar.setTopTitle(companyRoleTitle);
            }
        }

        // In select mode, back still returns a result with confirmToEnd false so the caller
        // receives the current selection; otherwise it simply finishes.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    ExtfriendTagsDetailActivity.this.finish();
                } else {
                    finishWithResult(false);
                }
            }
        });
    }


    /**
     * Picked people are read from the store, copied, and passed to the presenter as additions. A
     * rename result replaces the header text, which later update and delete calls read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestPickFriends: {
                //添加标签外部好友
                if (data != null) {
                    if (RESULT_OK == resultCode) {
                        List<Person> selectData = new ArrayList<>();
                        List<Person> returned = (List<Person>) SelectedPersonStore.getInstance().getObject();
                        if (returned != null) {
                            selectData.addAll(returned);
                        }
                        // The store is cleared after reading so the picked list is not left behind
                        // for the next screen that reads it.
                        SelectedPersonStore.getInstance().setObject(null);
                        presenter.updateTagMembers(tagNameView.getText().toString(), selectData, false);
                    }
                }
            }
            break;
            case requestSetTags: {
                if (data != null) {
                    if (RESULT_OK == resultCode) {
                        String newTag = data.getStringExtra("intent_new_tags_back");
                        if (!StringUtils2.isBlank(newTag)) {
                            tagNameView.setText(newTag);
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void showMembers(List<Person> persons) {
        if (persons != null) {
            tagPersons.clear();
            tagPersons.addAll(persons);
            personAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSelectedPersons(List<Person> retained) {
        if (retained != null) {
            selectedPersons.clear();
            selectedPersons.addAll(retained);
            selectedAdapter.notifyDataSetChanged();

            personAdapter.notifyDataSetChanged();
            if (presenter.containsAllMembers(tagPersons, selectedPersons)) {
                selectAllIcon.setImageResource(R.drawable.common_select_check);
                selectAllChecked = false;
            } else {
                selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                selectAllChecked = true;
            }
        }
        refreshConfirmButton();
    }

    @Override
    public void showIndexLetters(String key) {
        if (!(StringUtils2.isBlank(key))) {
            if (listView != null) {
                personAdapter.setSectionLetters(key);
                if (listView.getmScroller() != null) {
                    listView.getmScroller()
                            .setSections((String[]) personAdapter.getSections());
                }
                personAdapter.notifyDataSetChanged();
            }
        }
    }

}

/*
 * Shows a list of people and lets the user open a person's profile, search, remove people and add
 * people through a contact picker. onCreate builds the title bar, views and listeners before the
 * presenter, because the presenter is given this activity as its view and started only once the
 * adapter and list exist. showCategories refills the shared members list in place, and
 * memberAdapter reads from that list. Person lists pass to and from other screens through the
 * SelectedPersonStore singleton, not through intent extras. When the title bar's left button is
 * tapped, the current list is stored there and RESULT_OK is set before the activity finishes.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.CategoryView;
import com.melvenix.android.ui.adapter.PersonListAdapter;
import com.melvenix.android.ui.presenter.SecretDeptView;
import com.melvenix.android.ui.presenter.SecretDeptPresenter;
import com.melvenix.android.ui.view2.IndexableListView;
import com.dornemex.eas.eclite.model.Person;
import com.squareup.otto.Subscribe;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ShowSecretDeptMembersActivity
 * @Description: 部门人员隐藏的界面
 */
public class ShowSecretDeptMembersActivity extends SwipeBackActivity implements
        CategoryView {
    private SecretDeptView presenter;
    PersonListAdapter memberAdapter;
    /**
     * The one list that backs memberAdapter; it is only cleared and refilled, never replaced, so
     * the adapter keeps seeing its contents.
     */
    private List<Person> members;
    private IndexableListView memberListView;
    private TextView addMembersButton;
    private TextView searchButton;
    EditText searchEdit;

    private final int modeSelect = 1; // 选取人员模式
    private final int modeNormal = 2; // 正常模式

    /**
     * Starts in normal mode, which matches the edit text that setupTitleBar puts on the right
     * title button.
     */
    private int currentMode = modeNormal;

    /**
     * Runs last in onCreate so that setView and start find the list and adapter already built.
     */
    private void initPresenter() {
        presenter = new SecretDeptPresenter(this, getIntent());
        presenter.setView(this);
        presenter.start();
    }

    private void initViews() {
        // Must exist before the adapter below is constructed over it.
        members = new ArrayList<Person>();
        memberListView = (IndexableListView) findViewById(R.id.mListView);
        memberListView.setFastScrollEnabled(true);
        memberListView.setDivider(null);
        memberListView.setDividerHeight(0);
        // 添加固定底部的添加按钮
        addMembersButton = (TextView) findViewById(R.id.tv_addmembers);
        // 搜索栏的按钮
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        // 搜索框
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.contact_search_hint);
        memberAdapter = new PersonListAdapter(this, members, null, null);
        memberAdapter.setShowSections(true);
        memberAdapter.setShowCheckBox(false);
        memberListView.setAdapter(memberAdapter);
    }

    private void initListeners() {
        // 添加成员按钮事件
        addMembersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the current members to the picker so it opens with them already selected.
                openContactSelector(members);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (members != null) {
                    // The click position is used directly as the index into members.
                    Person currentPerson = members.get(position);
                    if (currentPerson != null) {
                        IntentHelper.openUserInfoNoResult(
                                ShowSecretDeptMembersActivity.this, currentPerson);
                    }
                }
            }
        });
        memberListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // A long press toggles the mode exactly as the right title button does.
                        switchMode(currentMode);
                        return true;
                    }
                });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each edit sends the whole current text, not only the changed part, to the
                // presenter.
                presenter.onSearchKeyword(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void openContactSelector(List<Person> results) {
        Intent intent = new Intent(this, PersonContactsSelectActivity.class);
        intent.putExtra(
                "is_initselectpersononcreate_choice",
                true);

        // The initial selection is passed through the singleton rather than in the intent.
        SelectedPersonStore.getInstance().setObject(results);

        ContactSelectOptions contactSelectOptions = new ContactSelectOptions();
        contactSelectOptions.setTitle(getResources().getString(R.string.navorg_hide_person_text));
        contactSelectOptions.setBottomBtnText(getResources().getString(R.string.personcontactselect_btnText_confirm));
        contactSelectOptions.setShowOrganizationView(true);
        contactSelectOptions.setShowGroupView(true);
        intent.putExtra("intent_personcontact_select_personcontactuiinfo",
                contactSelectOptions);

        SelectBackConfig backConfig = new SelectBackConfig();
        backConfig.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", backConfig);
        // The request code is not checked in onActivityResult; any OK result that carries data
        // goes to the presenter.
        startActivityForResult(intent,
                11);
    }

    /**
     * Each caller passes currentMode, so every call flips the state. Passing modeNormal turns
     * delete markers on, hides the add button, shows the confirm text and stores modeSelect.
     * Passing modeSelect reverses all of this. Example: starting at modeNormal (2), the first tap
     * shows delete markers and sets currentMode to 1; the second tap restores the normal view and
     * sets it back to 2.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case modeSelect:
                memberAdapter.setShowDelete(false);
                memberAdapter.notifyDataSetChanged();
                addMembersButton.setVisibility(View.VISIBLE);
                titleBar.setRightBtnText(getResources().getString(R.string.secret_dept_edit));
                currentMode = modeNormal;
                break;
            case modeNormal:
                memberAdapter.setShowDelete(true);
                memberAdapter.notifyDataSetChanged();
                addMembersButton.setVisibility(View.GONE);
                titleBar.setRightBtnText(getResources().getString(R.string.secret_dept_confirm));
                currentMode = modeSelect;
                break;
        }
    }


    @Override
    public void showCategories(List<Person> persons) {
        // A null persons list is ignored and leaves the displayed members unchanged.
        if (persons != null && members != null) {
            members.clear();
            members.addAll(persons);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the Otto bus when a PersonItem is posted to a bus this object is registered on;
     * the removal itself is left to the presenter.
     */
    @Subscribe
    public void doRevomeMembers(PersonItem revomeMember) {
        presenter.removePerson(revomeMember);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getResources().getString(R.string.secret_dept_title));
        titleBar.setRightBtnText(getResources().getString(R.string.secret_dept_edit));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (members != null) {
                    Intent resultIntent = new Intent();
                    // The edited list is returned through the singleton; resultIntent carries no
                    // extras.
                    SelectedPersonStore.getInstance().setObject(members);
                    ShowSecretDeptMembersActivity.this.setResult(RESULT_OK,
                            resultIntent);
                }
                ShowSecretDeptMembersActivity.this.finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchMode(currentMode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are dropped before they reach the presenter.
        if (data != null && resultCode == RESULT_OK) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_secretdept_members);
        initTitleBar(this);
        initViews();
        initListeners();
        initPresenter();
    }
}

/*
 * Android screen that lists a group's roles, lets the user pick one or many of them, and returns
 * the picks to the caller. onCreate binds the views, then reads the intent extras into the shared
 * lists and adapters, then wires listeners, and last builds the presenter, which gets the mode,
 * the excluded list and the preselected roles before group loading starts. The presenter reports
 * back through showMembers, showSelectedMembers, setEmptyVisible and setLoading. Check taps, strip
 * taps, search text and select-all all go to the presenter. The roles and selectedRoles lists are
 * refilled in place, so both adapters keep seeing the current contents.
 */
package com.galvonex.contact.role.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.galvonex.contact.domain.ContactRole;
import com.galvonex.contact.domain.RoleTypeRoles;
import com.galvonex.contact.role.adapter.SelectedRoleAdapter;
import com.galvonex.contact.role.adapter.RoleAdapter;
import com.galvonex.contact.role.select.RoleContract;
import com.galvonex.contact.role.select.RoleSelectPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构 群所有角色和成员
 */

public class RoleGroupInfoActivity extends SwipeBackActivity implements View.OnClickListener, RoleContract.View {

    /**
     * Base label of the confirm button; when roles are selected their count is appended, e.g.
     * three picks give the label followed by "(3)".
     */
    private String bottomBtnText = com.dornemex.eas.eclite.ui.util.CursorUtils.getString(R.string.personcontactselect_default_btnText);
    private LinearLayout selectAllLayout;


    /**
     * Read from the "intent_ismulti" extra, default false; it decides whether the select-all row
     * can show and is passed to the presenter.
     */
    private boolean multiSelect = false;
    /**
     * Value sent with the next select-all click; it starts true, so the first click sends true and
     * shows the checked icon, and it flips after every click.
     */
    private boolean selectAllChecked = true;
    private String groupId;
    private String appId;
    /**
     * 右下滑动的列表
     */
    private HorizontalListView bottomListView;
    private TextView bottomButton;
    private RoleContract.Presenter presenter;

    private SelectedRoleAdapter selectedAdapter;

    private RoleAdapter roleAdapter;
    /**
     * roles and selectedRoles are created once in initData and handed by reference to the
     * adapters; later updates clear and refill them rather than replacing them.
     */
    private List<ContactRole> selectedRoles, roles, blackList, whiteList;
    /**
     * Has no message cases; in this class it only serves postDelayed in scrollToLastSelected.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    private ListView mListView;

    private LinearLayout selectAllRoot;

    private ImageView selectAllImage;

    private EditText searchEdit;

    private TextView emptyView;

    private TextView searchBtn;

    private ImageView searchClearBtn;

    /**
     * Needs initViews and initSearchViews first, because it touches mListView, bottomListView,
     * selectAllRoot and bottomButton.
     */
    private void initData() {

        roles = new ArrayList<>();
        selectedRoles = new ArrayList<>();
        // The role list adapter shares the roles and selectedRoles lists and gets an empty
        // RoleTypeRoles list.
        roleAdapter = new RoleAdapter(this, roles, new ArrayList<RoleTypeRoles>(), selectedRoles);
        roleAdapter.setShowCheck(true);
        roleAdapter.setListener(new RoleAdapter.OnRoleSelectListener() {
            @Override
            public void onRoleSelected(ContactRole role) {
                if (presenter != null) {
                    // A check tap does not edit selectedRoles here; in this class that list
                    // changes only in initData and showSelectedMembers.
                    presenter.toggleSelection(role);
                }
            }
        });
        mListView.setAdapter(roleAdapter);

        selectedAdapter = new SelectedRoleAdapter(this, selectedRoles);
        bottomListView.setAdapter(selectedAdapter);

        //赋值 intent
        groupId = getIntent().getStringExtra("intent_groupid");
        appId = getIntent().getStringExtra("intent_appid");
        multiSelect = getIntent().getBooleanExtra("intent_ismulti", false);
        // Overrides the VISIBLE set in initViews, so the select-all row shows only in multi-select
        // mode.
        if (multiSelect) {
            selectAllRoot.setVisibility(View.VISIBLE);
        } else {
            selectAllRoot.setVisibility(View.GONE);
        }
        // Null when the extra is absent; a non-empty white list becomes the starting selection
        // shown in the bottom strip.
        whiteList = (List<ContactRole>) getIntent().getSerializableExtra("intent_white_list");
        if (whiteList != null && !whiteList.isEmpty()) {
            selectedRoles.addAll(whiteList);
            selectedAdapter.notifyDataSetChanged();
        }
        // May be null; it is handed unchanged to the presenter as the excluded roles.
        blackList = (List<ContactRole>) getIntent().getSerializableExtra("intent_black_list");

        // selectedRoles is never null here; an empty selection disables the confirm button, the
        // same rule showSelectedMembers applies later.
        if (selectedRoles == null || selectedRoles.isEmpty()) {
            bottomButton.setEnabled(false);
            bottomButton.setText(bottomBtnText);
        } else {
            bottomButton.setEnabled(true);
            bottomButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        }
    }

    /**
     * Must run after initData, since it reads multiSelect, blackList, selectedRoles, appId and
     * groupId; loading is requested last so the mode and lists are set beforehand.
     */
    private void initPresenter() {
        presenter = new RoleSelectPresenter(this);
        presenter.attachView(this);
        presenter.setMultiChoice(multiSelect);
        presenter.setExcludedMembers(blackList);
        presenter.addSelectedMembers(selectedRoles);
        presenter.loadGroupMembers(appId, groupId);
    }

    private void initViews() {
        mListView = findViewById(R.id.mListView);
        bottomListView = findViewById(R.id.listview_department_bottom);
        bottomButton = findViewById(R.id.tv_department_bottom_btn_new);
        selectAllRoot = findViewById(R.id.ll_selectall_root);
        selectAllLayout = findViewById(R.id.ll_select_all);
        selectAllImage = findViewById(R.id.iv_selectAll);
        // Shown here unconditionally; initData then hides it when the screen is not in
        // multi-select mode.
        selectAllRoot.setVisibility(View.VISIBLE);


        bottomButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
    }

    /**
     * 各 item 监听
     */
    private void initListeners() {

        //item 点击 进入单个角色详情页
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Turns the list position into an index into roles; with one header, position 3
                // maps to roles index 2, and header taps give a negative index and are ignored.
                int headerSize = mListView.getHeaderViewsCount();
                if (position - headerSize >= 0) {
                    ContactRole role = roles.get(position - headerSize);
                    Intent intent = new Intent();
                    // Opens the role's member page with its name, id and appId; the selection is
                    // left unchanged.
                    intent.setClass(RoleGroupInfoActivity.this, RoleAllPersonsActivity.class);
                    intent.putExtra("intent_rolename", role.getRolename());
                    intent.putExtra("intent_roleid", role.getId());
                    intent.putExtra("intent_appid", role.getAppId());
                    startActivity(intent);
                }

            }
        });

        //下方列表 点击移除
        bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (presenter != null) {
                    int headerSize = mListView.getHeaderViewsCount();
                    if (position - headerSize >= 0) {
                        ContactRole role = selectedRoles.get(position - headerSize);
                        // Tapping a chip in the bottom strip sends that role to toggleSelection,
                        // the same path as a check tap.
                        presenter.toggleSelection(role);
                    }

                }
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty query hides the select-all row; clearing the text brings it back in
                // multi-select mode and hides the empty hint.
                String curText = searchEdit.getText().toString();
                if (curText != null && curText.length() > 0) {
                    selectAllRoot.setVisibility(View.GONE);
                    searchClearBtn.setVisibility(View.VISIBLE);
                } else {
                    searchClearBtn.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    selectAllRoot.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed query is sent on every edit; clearing the box sends an empty string.
                String s1 = s.toString().trim();
                presenter.filterMembers(s1);
            }
        });

        searchClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which restores the select-all row in
                // multi-select mode and sends an empty filter.
                searchEdit.setText("");
            }
        });

    }

    /**
     * 滚动到最后选择的角色或角色群
     */
    private void scrollToLastSelected() {
        // The scroll runs 100 ms later, after the adapter refreshes queued in showSelectedMembers;
        // with four selected roles it selects position 3.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (selectedAdapter != null && selectedAdapter.getCount() > 0) {
                    bottomListView
                            .setSelection(selectedAdapter.getCount() - 1);
                }
            }
        }, 100);
    }

    private void initSearchViews() {
        searchBtn = findViewById(R.id.searchBtn);
        // There is no search button; filtering follows the typing through the text watcher.
        searchBtn.setVisibility(View.GONE);
        searchEdit = findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.contact_role_search_hint);
        searchClearBtn = findViewById(R.id.search_header_clear);
        emptyView = findViewById(R.id.tv_empty_data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The init calls must keep this order: views first, then data, then listeners, then the
        // presenter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_role_group_main);
        initTitleBar(this);
        initViews();
        initSearchViews();
        initData();
        initListeners();
        initPresenter();
    }


    /**
     * Both confirm and cancel return RESULT_OK with the current selection; only the
     * "intent_confirm_end" flag tells them apart.
     */
    private void finishWithResult(boolean isConfirm) {
        Intent intent = new Intent();
        intent.putExtra("intent_selected_back", (Serializable) selectedRoles);
        intent.putExtra("intent_confirm_end", isConfirm);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void showMembers(List<ContactRole> members) {
        // A null list keeps the old contents but still refreshes the adapter.
        if (members != null) {
            roles.clear();
            roles.addAll(members);
        }
        roleAdapter.notifyDataSetChanged();
    }


    @Override
    public void showSelectedMembers(List<ContactRole> members) {
        // A null list keeps the current selection but still refreshes the button and both lists.
        if (members != null) {
            selectedRoles.clear();
            selectedRoles.addAll(members);
        }
        if (selectedRoles == null || selectedRoles.isEmpty()) {
            bottomButton.setEnabled(false);
            bottomButton.setText(bottomBtnText);
        } else {
            bottomButton.setEnabled(true);
            bottomButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        }
        selectedAdapter.notifyDataSetChanged();
        // The role list is refreshed too, since its adapter holds the same selectedRoles list.
        roleAdapter.notifyDataSetChanged();
        scrollToLastSelected();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_role_main_title);
        // The title bar's back action returns the selection unconfirmed.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
    }

    @Override
    public void setEmptyVisible(boolean isShow) {
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            // Shows the loading dialog with an empty message; false dismisses it.
            LoadingDialogHelper.getInstance().showDialog(this, "");
        } else {
            LoadingDialogHelper.getInstance().dismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing, so the caller receives the current selection with
        // the confirm flag false.
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The bottom button confirms the selection.
            case R.id.tv_department_bottom_btn_new:
                finishWithResult(true);
                break;
            case R.id.ll_select_all:
                if (presenter != null) {
                    // The icon shows the value being sent: true gives the checked icon, then the
                    // flag flips so the next click sends false.
                    if (selectAllChecked) {
                        selectAllImage.setImageResource(R.drawable.common_select_check);
                    } else {
                        selectAllImage.setImageResource(R.drawable.common_select_uncheck);
                    }
                    presenter.selectAll(selectAllChecked);
                    selectAllChecked = !selectAllChecked;
                }
                break;
            default:
                break;
        }
    }


}

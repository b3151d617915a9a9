/*
 * Lets the user pick one or several organization units by drilling down an org tree, then returns
 * the choice as result extras. onCreate must call parseIntent, findViews, setupAdapters and
 * initPresenter in that order, because each step uses the lists, views or adapters made by the one
 * before. The presenter delivers data through showOrgs and showChildOrgs, which filter by the
 * blacklist, add whitelisted orgs to the selection and refresh the adapters. Navigation is tracked
 * in deptIdStack, with the current id at index 0 and the root "" last, while deptPath and pathOrgs
 * feed the top breadcrumb. Selection lives in selectedList (multi-choice checks), selectedOrgs
 * (bottom strip) and inputSelectedOrgs (accumulated picks), and the SELECTED_ONE_DEPARTMEN message
 * refreshes the bottom button from them.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dao.OrgInfoDao;
import com.melvenix.android.domain.DeptOrg;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.DeptBottomAdapter;
import com.melvenix.android.ui.adapter.DeptTreeAdapter;
import com.melvenix.android.ui.adapter.OrgSelectAdapter2;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.invite.OrgContract;
import com.galvonex.contact.invite.OrgListPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择职位的list
 */
public class DepartmentSelectActivity extends SwipeBackActivity implements View.OnClickListener, OrgContract.View2 {

    private Activity activity = DepartmentSelectActivity.this;
    private String departmentName;
    /**
     * Ids of the levels entered, newest at index 0; parseIntent seeds it with "" for the root, so
     * a size of 1 means the root list is shown.
     */
    private List<String> deptIdStack = null;
    /**
     * Id picked in single-choice mode; the handler passes it to the adapter to re-highlight the
     * row after each refresh.
     */
    private String selectedDeptId;
    /**
     * Set after any tap selection or select-all; submitResult adds department_names only when this
     * is true and fromType is 25.
     */
    private boolean hasChanged = false;// 是否改动过数据

    // 来源类型
    private int fromType;
    private OrgInfoDao orgDao;
    private boolean multipleChoice = false;
    /**
     * Orgs checked in multi-choice mode; the same list object is handed to the department adapter
     * at construction and is the list returned as department_names_list.
     */
    private ArrayList<OrgInfo> selectedList = null;
    /**
     * Org ids to drop from every loaded list in filterBlacklist.
     */
    private ArrayList<String> blacklist = null;
    /**
     * Org ids whose orgs are added to selectedList when they first appear in a loaded list;
     * matched ids are removed, so what is returned in the result holds only ids not yet seen.
     */
    private ArrayList<String> whitelist = null;

    private boolean isFromEditColleague = false;
    private String orgId;
    /**
     * Single-choice path string: deptPath names joined with "!" plus the chosen name, e.g. path
     * [Head, Sales] and choice "East" gives "Head!Sales!East"; null when no name is chosen.
     */
    private String departmentNames;
    /**
     * Mirrors the select-all icon; onClick flips it and the icon together, and showChildOrgs and
     * toggleOrg recompute it.
     */
    private boolean allSelected = false;

    /**
     * When true, taps on orgs that are not business units are ignored in the selection callback,
     * with no state change and no handler message.
     */
    private boolean isBusinessUnitOnly = false;// 是否只选择业务单位,默认不是
    /**
     * Passed to the adapter and presenter; the value 1 makes select-all add only business units.
     */
    private int reqDeptTypes = 0;

    /**
     * Rebuilt on each select-all with reqDeptTypes 1, holding just the business units of the
     * current list for syncSelected.
     */
    private List<OrgInfo> businessUnits = null;
    private DeptBottomAdapter bottomAdapter;

    /**
     * Lets the bottom button be enabled with nothing chosen, and in single choice lets a second
     * tap on the chosen org clear it.
     */
    private boolean isAllowEmpty = false;// 是否允许为空

    /**
     * 接受parent传递来的数据：
     * extra_department:员工现在所在的部门名称(通过员工资料传递过来的) intent_edit_person_orgid:
     * 员工所属部门的ID(通过员工资料传递过来的)
     */
    private void parseIntent() {
        // Defaults to -1 when absent, so only an explicit 25 makes submitResult return
        // department_names.
        fromType = getIntent().getIntExtra("extra_from", -1);
        multipleChoice = getIntent().getBooleanExtra("is_multiple_choice", false);
        blacklist = getIntent()
                .getStringArrayListExtra(
                        "extra_blacklist_lightapp");
        whitelist = getIntent()
                .getStringArrayListExtra(
                        "extra_whitelist_lightapp");

        isFromEditColleague = getIntent().getBooleanExtra(
                "intent_isfrom_edit_colleague", false);
        orgId = getIntent().getStringExtra("intent_edit_person_orgid");
        extraDepartment = getIntent().getStringExtra(
                "extra_department");
        // The serialized list of previous picks; a missing extra becomes an empty list so
        // toggleOrg and selectAll can add and remove without null checks.
        inputSelectedOrgs = (List<OrgInfo>) getIntent().getSerializableExtra(
                "INTENT_SELECT_ORGINFOS");
        if (inputSelectedOrgs == null) {
            inputSelectedOrgs = new ArrayList<OrgInfo>();
        }
        isBusinessUnitOnly = getIntent().getBooleanExtra(
                "intent_is_from_business_unit", false);
        reqDeptTypes = getIntent().getIntExtra("intent_req_dept_types", 0);
        isAllowEmpty = getIntent().getBooleanExtra("intent_is_allow_empty",
                false);

        // All shared lists are created here, before findViews and setupAdapters hand them to the
        // adapters.
        selectedList = new ArrayList<OrgInfo>();
        deptIdStack = new LinkedList<String>();
        deptPath = new ArrayList<DeptOrg>();
        pathOrgs = new ArrayList<OrgInfo>();
        selectedOrgs = new ArrayList<OrgInfo>();
        searchResults = new ArrayList<OrgInfo>();

        // 开始本地加载
        deptIdStack.add("");
        // 本地orgInfoDao
        // 取root
        orgDao = new OrgInfoDao("");
        // 初始化选定的职位Id和名称
        if (!StringUtils2.isEmpty(orgId) && !StringUtils2.isEmpty(extraDepartment)) {
            // When both the employee's org id and name are given, an OrgInfo with only those two
            // fields preselects that department in both the checked list and the bottom strip.
            OrgInfo orgInfo = new OrgInfo();
            orgInfo.id = orgId;
            orgInfo.name = extraDepartment;

            selectedOrgs.add(orgInfo);
            selectedList.add(orgInfo);
        }
    }

    private ListView departmentListView;
    private TextView bottomButton;

    public OrgContract.Presenter presenter;

    private OrgSelectAdapter2 departmentAdapter;

    /**
     * 返回部门初始化adapter
     */
    public void setupAdapters() {

        allOrgs = new ArrayList<OrgInfo>();
        // allOrgs starts empty and is replaced once loadDepartments finishes; setSelectedId(orgId)
        // highlights the employee's current department when one was passed.
        departmentAdapter = new OrgSelectAdapter2(activity, multipleChoice,
                selectedList, reqDeptTypes);

        departmentAdapter.setSelectedId(orgId);

        departmentListView.setAdapter(departmentAdapter);

        pathAdapter = new DeptTreeAdapter(this, pathOrgs);

        topDeptList.setAdapter(pathAdapter);

        bottomAdapter = new DeptBottomAdapter(this, selectedOrgs);

        bottomDeptList.setAdapter(bottomAdapter);

        // Disabled until the first SELECTED_ONE_DEPARTMEN message finds a valid selection.
        bottomButton.setEnabled(false);

        departmentAdapter
                .setOnOrgSelectListener(new OrgSelectAdapter2.OrgSelectListener() {
                    // Shared handling for a checkbox tap and a selecting row tap: multi choice
                    // toggles the org, single choice records its id, short name and path, then a
                    // message refreshes the button and hasChanged is set.
                    private void d(OrgInfo org) {
                        if (isBusinessUnitOnly && !org.isBussinessUnti()) {
                            return;
                        }
                        // Clears the adapter's single highlight; in single choice the handler
                        // restores it from selectedDeptId.
                        departmentAdapter.setSelectedId("");
                        if (multipleChoice) {
                            // 添加到已选择的list中，并设置选择box状态
                            toggleOrg(org);
                        } else {
                            selectedDeptId = org.id;
                            // 只保留最后一项的部门名称

                            String[] deparString = org.name.split("/");
                            // Keeps the last "/" segment of the name, e.g. "Sales/East" gives
                            // "East"; a name of just "/" splits to an empty array, so the full
                            // name is kept instead.
                            if (deparString != null && deparString.length > 0) {
                                String deptName = deparString[deparString.length - 1];
                                DepartmentSelectActivity.this.departmentName = deptName;
                            } else {
                                DepartmentSelectActivity.this.departmentName = org.name;
                            }

                            departmentAdapter.notifyDataSetChanged();
                            // 组合全部的路径，通过！分隔
                            StringBuilder pathBuilder = new StringBuilder();
                            if (selectedOrgs != null) {

                                // 如果允许为空，则需要判断该对象之前有没有被选择过，如果有，就移除掉
                                if (isAllowEmpty) {
                                    // With empty allowed, tapping the org already in the bottom
                                    // strip clears it and the name, which later makes
                                    // departmentNames null; otherwise the strip holds only the new
                                    // org.
                                    if (selectedOrgs.contains(org)) {
                                        selectedOrgs.clear();
                                        selectedDeptId = "";
                                        DepartmentSelectActivity.this.departmentName = null;
                                    } else {
                                        selectedOrgs.clear();
                                        selectedOrgs.add(org);
                                    }
                                } else {
                                    selectedOrgs.clear();
                                    selectedOrgs.add(org);
                                }

                                bottomAdapter.notifyDataSetChanged();
                            }
                            // deptPath holds the names of the levels entered, so the path string
                            // starts from the first level below the root.
                            if (deptPath != null && !deptPath.isEmpty()) {
                                Iterator<DeptOrg> it = deptPath.iterator();
                                while (it.hasNext()) {
                                    DeptOrg orgName = it.next();
                                    pathBuilder.append(orgName.deptName).append(
                                            "!");
                                }
                            }
                            pathBuilder.append(departmentName);
                            departmentNames = StringUtils2.isEmpty(departmentName) ? null : pathBuilder.toString();
                        }
                        // The button and highlight update runs later through the handler rather
                        // than inline.
                        handler.obtainMessage(SELECTED_ONE_DEPARTMEN)
                                .sendToTarget();
                        // 标记数据已经被改动
                        hasChanged = true;
                    }

                    @Override
                    public void onOrgSelected(OrgInfo org) {
                        d(org);
                    }

                    @Override
                    public void onOrgItemClick(OrgInfo org, boolean isClickSelect) {
                        // A plain row tap (isClickSelect false) drills down: the id goes to the
                        // front of deptIdStack, the presenter loads its children into
                        // showChildOrgs, and the org is appended to deptPath and pathOrgs so the
                        // breadcrumb grows by one.
                        if (!isClickSelect) {
                            // 记录层级
                            deptIdStack.add(0, org.id);
                            // 获取子组织机构
                            presenter.loadChildOrgs(org.id);

                            // 记录Path路径
                            currentPathItem = new DeptOrg();
                            currentPathItem.deptName = org.name;
                            currentPathItem.orgId = org.id;
                            deptPath.add(currentPathItem);
                            // 退出的层级关系
                            pathOrgs.add(org);
                            pathAdapter.notifyDataSetChanged();
                            scrollPathToEnd();
                        } else {
                            d(org);
                        }
                    }

                });

        pathAdapter.setListener(new DeptTreeAdapter.DeptTreeListener() {

            @Override
            public void onDeptClick(OrgInfo org, int pos) {
                // A breadcrumb tap jumps back to that level; navigateToDept trims the stack and
                // both path lists to it.
                if (org == null) {
                    return;
                }
                navigateToDept(org.id);

                scrollPathToEnd();
            }

        });

        // 为按钮绑定事件
        addSearchWatcher();
        // onClick tells these three views apart by id.
        selectAllImage.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    /**
     * 定义视图组件
     */
    TextView searchButton;
    EditText searchEdit;
    ImageView searchClearButton;
    String extraDepartment;

    private HorizontalListView topDeptList;
    private HorizontalListView bottomDeptList;

    private List<OrgInfo> pathOrgs;
    private DeptTreeAdapter pathAdapter;

    private List<OrgInfo> allOrgs;
    private List<DeptOrg> deptPath;

    /**
     * The only message code the handler acts on; it re-evaluates the bottom button and highlight
     * from the current selection.
     */
    private static final int SELECTED_ONE_DEPARTMEN = 16;

    private List<OrgInfo> inputSelectedOrgs;

    private List<OrgInfo> selectedOrgs;
    List<OrgInfo> searchResults;

    /**
     * 将ListView滚动到最后
     */
    private void scrollPathToEnd() {
        // Delayed by 100 ms so the horizontal lists have laid out the newly added items before
        // child count and measured width are read for scrolling.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                topDeptList.setSelection(topDeptList.getChildCount());
                topDeptList.scrollToOffset(topDeptList.getMeasuredWidth());
                bottomDeptList.setSelection(bottomDeptList.getChildCount());
                bottomDeptList.scrollToOffset(bottomDeptList.getMeasuredWidth());

            }
        }, 100);
    }

    private LinearLayout selectAllLayout;
    private ImageView selectAllImage;

    /**
     * 根据状态来判断选择全选
     */
    private void updateSelectAllVisibility(List<String> deptIdStack) {
        if (multipleChoice) {
            // Select-all only makes sense in multi choice below the root, i.e. when at least one
            // level has been entered (stack size above 1).
            if (deptIdStack != null && deptIdStack.size() > 1) {
                selectAllLayout.setVisibility(View.VISIBLE);
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
        } else {
            selectAllLayout.setVisibility(View.GONE);
        }
    }

    DeptOrg currentPathItem;

    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置部门View
     */
    public void findViews() {
        departmentListView = (ListView) findViewById(R.id.department_list_view);
        bottomButton = (TextView) findViewById(R.id.tv_department_bottom_btn_new);
        topDeptList = (HorizontalListView) findViewById(R.id.listview_department);
        selectAllImage = (ImageView) findViewById(R.id.iv_selectAll);
        bottomDeptList = (HorizontalListView) findViewById(R.id.listview_department_bottom);
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_selectall_root);

        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.contact_search_orgs_name);
        searchClearButton = (ImageView) findViewById(R.id.search_header_clear);

        // The visibility set here is overridden by updateSelectAllVisibility below; with only the
        // root on the stack it ends up hidden.
        if (multipleChoice) {
            selectAllLayout.setVisibility(View.VISIBLE);
        } else {
            selectAllLayout.setVisibility(View.GONE);
        }

        updateSelectAllVisibility(deptIdStack);
    }

    private void initPresenter() {
        // The presenter gets this activity as both context and view; loadOrgList(null, true) is
        // the first load, and its result comes back through showOrgs with isInitShow true, which
        // seeds the breadcrumb.
        presenter = new OrgListPresenter(this);
        presenter.setView(this);
        presenter.setOrgType(reqDeptTypes);
        presenter.loadOrgList(null, true);
    }

    @Override
    public void showOrgs(List<OrgInfo> orgs, boolean isInitShow) {
        loadDepartments(orgs, isInitShow);
    }

    @Override
    public void showChildOrgs(List<OrgInfo> orgInfos) {
        // The child list is copied into searchResults, then filterBlacklist may return a new list,
        // so the field is reassigned before being given to the adapter.
        if (searchResults != null) {
            if (orgInfos != null) {
                searchResults.clear();
                searchResults.addAll(orgInfos);
                searchResults = filterBlacklist(searchResults);
                addWhitelist(searchResults);
                // Resets the bottom strip to the accumulated picks each time a level loads, so it
                // reflects choices made on other levels.
                updateSelectedOrgs(inputSelectedOrgs);
            }
        }
        departmentAdapter.setOrgList(searchResults);
        departmentAdapter.notifyDataSetChanged();
        handler.obtainMessage(SELECTED_ONE_DEPARTMEN).sendToTarget();
        // The select-all check compares against the child list just shown.
        if (presenter.isSubsetOfOrgs(searchResults, selectedOrgs)) {
            allSelected = true;
            selectAllImage.setImageResource(R.drawable.common_select_check);
        } else {
            allSelected = false;
            selectAllImage.setImageResource(R.drawable.common_select_uncheck);
        }

        updateSelectAllVisibility(deptIdStack);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(getString(R.string.org_root_title));

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackLevel();
            }
        });
    }

    private void goBackLevel() {
        // At the root (stack of one), back closes the screen.
        if (deptIdStack.size() <= 1) {
            finish();
            return;
        }
        // Pops the current level and loads its parent's children, e.g. stack [B, A, ""] becomes
        // [A, ""] and A's children load; the last deptPath entry is dropped, and pathOrgs is
        // trimmed but its first entry, the root shown since the initial load, is kept.
        if (deptIdStack.size() > 1) {
            deptIdStack.remove(0);
        }

        if (deptIdStack.isEmpty()) {
            finish();
        } else {
            String orgId = deptIdStack.get(0);
            presenter.loadChildOrgs(orgId);
            if (deptPath != null && !deptPath.isEmpty()) {
                int length = deptPath.size();
                deptPath.remove(length - 1);
            }
            if (pathOrgs != null && pathOrgs.size() > 1) {
                pathOrgs.remove(pathOrgs.size() - 1);
                pathAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void showNoOrgs(boolean isNoOrgs) {
        // When the presenter reports no orgs, the company org screen is opened instead.
        if (isNoOrgs) {
            IntentHelper.openCompanyOrg(DepartmentSelectActivity.this, "",
                    false);
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Hardware back walks up one level like the title-bar back, and only closes the screen at
        // the root.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBackLevel();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The order matters: parseIntent creates the lists findViews and setupAdapters use, and
        // the adapters must exist before the presenter can call back into showOrgs.
        this.setContentView(R.layout.department_select_layout);
        initTitleBar(this);
        parseIntent();
        findViews();
        setupAdapters();
        initPresenter();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Non-OK results go to the superclass; request code 101 reloads the root list without
        // reseeding the breadcrumb (isInitShow false).
        if (RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        switch (requestCode) {
            case 101:
                presenter.loadOrgList(null, false);
                break;
            default:
                break;
        }
    }

    /**
     * 监听searchEdit
     */
    private void addSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit sends the trimmed text to presenter.searchOrgs.
                String name = editable.toString().trim();
                presenter.searchOrgs(name);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                String inputString = searchEdit.getText().toString();
                if (inputString != null && inputString.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 提交结果
     */
    private void submitResult() {
        Intent intent = new Intent();
        // department_names is returned only for source type 25 and only after a change.
        if (fromType == 25
                && hasChanged) {
            intent.putExtra("department_names", departmentNames);
        }
        if (multipleChoice) {
            if (selectedList != null && !selectedList.isEmpty()) {
                // Each selected org's name is shortened in place to its last "/" segment, so the
                // OrgInfo objects themselves are changed before being returned.
                for (int i = 0; i < selectedList.size(); i++) {
                    String[] deparString = selectedList.get(i).name.split("/");
                    if (deparString != null && deparString.length > 0) {
                        String deptName = deparString[deparString.length - 1];
                        selectedList.get(i).name = deptName;
                    }
                }
            }
            intent.putExtra("department_names_list", selectedList);
        } else {
            // Single choice returns the chosen name and, if non-empty, the id of the first
            // bottom-strip org.
            intent.putExtra("department_name", departmentName);
            if (selectedOrgs != null && selectedOrgs.size() > 0) {
                String orgId = selectedOrgs.get(0).getId();
                if (!StringUtils2.isEmpty(orgId)) {
                    intent.putExtra("department_id", orgId);
                }
            }
        }
        // Holds only ids not yet matched, since addWhitelist removes each id it finds.
        if (whitelist != null) {
            intent.putExtra("extra_whitelist_lightapp",
                    whitelist);
        }
        if (selectedOrgs != null) {
            intent.putExtra("intent_select_dept_list", (Serializable) selectedOrgs);
        }
        // The full bottom strip is returned in both modes, then the screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECTED_ONE_DEPARTMEN:
                    // Multi choice enables the button when the strip is non-empty or empty is
                    // allowed, and clears the single highlight; single choice enables it when a
                    // name is chosen and re-highlights selectedDeptId.
                    if (multipleChoice) {
                        if (selectedOrgs != null && selectedOrgs.size() > 0) {
                            bottomButton.setEnabled(true);
                        } else {
                            // 如果允许为空，下一步按钮就为true
                            if (isAllowEmpty) {
                                bottomButton.setEnabled(true);
                            } else {
                                bottomButton.setEnabled(false);
                            }
                        }
                        departmentAdapter.setSelectedId("");
                        departmentAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        scrollPathToEnd();
                    } else {
                        if (!StringUtils2.isEmpty(departmentName)) {
                            bottomButton.setEnabled(true);
                            departmentAdapter.setSelectedId(selectedDeptId);
                            departmentAdapter.notifyDataSetChanged();
                        } else {
                            if (isAllowEmpty) {
                                bottomButton.setEnabled(true);
                            } else {
                                bottomButton.setEnabled(false);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 取消选择以及选择行为
     *
     * @param orgInfo
     */
    private void toggleOrg(OrgInfo orgInfo) {
        // Toggles the org in selectedList and, independently, in inputSelectedOrgs; an unchecked
        // org is also removed from the strip, while a checked one reaches the strip through
        // syncSelected, which appends selectedList entries whose id is not already there.
        if (orgInfo != null && selectedList != null) {
            // 如果已经包含了，就取消
            if (selectedList.contains(orgInfo)) {
                selectedList.remove(orgInfo);
                // 需要从selectedOrgs中移除最后的选择框状态
                selectedOrgs.remove(orgInfo);
                // 重新选择
            } else {
                selectedList.add(orgInfo);
            }

            // 更新最底层选择的组织结构
            if (inputSelectedOrgs.contains(orgInfo)) {
                inputSelectedOrgs.remove(orgInfo);
            } else {
                inputSelectedOrgs.add(orgInfo);
            }

            // 刷新数据适配器
            departmentAdapter.notifyDataSetChanged();
            // 检查是否全选
            if (presenter.isSubsetOfOrgs(searchResults, selectedList)) {
                allSelected = true;
                selectAllImage.setImageResource(R.drawable.common_select_check);
            } else {
                allSelected = false;
                selectAllImage.setImageResource(R.drawable.common_select_uncheck);
            }
            // 根据选择的信息同步上次选择
            syncSelected(selectedList, true);
        }
    }

    /**
     * 黑名单过滤
     *
     * @param orgInfos
     * @return
     */
    private List<OrgInfo> filterBlacklist(List<OrgInfo> orgInfos) {

        // Returns the input unchanged when it or the blacklist is null or empty, otherwise a new
        // list without blacklisted ids, so callers must use the returned list.
        if (orgInfos != null && !orgInfos.isEmpty() && blacklist != null
                && !blacklist.isEmpty()) {
            List<OrgInfo> list = new ArrayList<OrgInfo>();
            for (OrgInfo orgInfo : orgInfos) {
                if (!blacklist.contains(orgInfo.getId())) {
                    list.add(orgInfo);
                }
            }
            orgInfos = list;
        }
        return orgInfos;
    }

    /**
     * 添加指定的组织
     *
     * @param orgInfos
     */
    private void addWhitelist(List<OrgInfo> orgInfos) {

        if (orgInfos != null && !orgInfos.isEmpty() && whitelist != null
                && !whitelist.isEmpty()) {
            // Each matching org is appended to selectedList; the break right after removing its id
            // stops iterating the whitelist once it has been modified.
            for (OrgInfo orgInfo : orgInfos) {
                for (String orgId:whitelist) {
                    if(orgId.equals(orgInfo.getId())){
                        selectedList.add(orgInfo);
                        whitelist.remove(orgId);
                        break;
                    }
                }
            }
        }

    }

    /**
     * 加载子部门数据
     *
     */
    private void loadDepartments(final List<OrgInfo> orgInfos,
                                 final boolean isInitShow) {
        // 后台处理子部门数据
        RequestManager.request(null,
                new RequestManager.RequestCallback<Object>() {
                    // Refreshes the adapters from allOrgs, which is filled in run; on the first
                    // load the first org becomes the breadcrumb root.
                    @Override
                    public void success(Object obj) {
                        updateSelectedOrgs(inputSelectedOrgs);

                        departmentAdapter.setOrgList(allOrgs);
                        departmentAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        if (isInitShow) {
                            if ((allOrgs != null) && (allOrgs.size() > 0)) {
                                pathOrgs.add(allOrgs.get(0));
                            }
                            pathAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void fail(Object obj, AbsException e) {
                        // On failure only the selection marks are restored; the list is not
                        // updated.
                        updateSelectedOrgs(inputSelectedOrgs);
                    }

                    // Filtering and whitelist matching happen here, outside the UI callbacks, and
                    // leave the result in allOrgs for success.
                    @Override
                    public void run(Object obj) throws AbsException {
                        allOrgs = filterBlacklist(orgInfos);
                        addWhitelist(allOrgs);
                    }

                });

    }

    /**
     * 更新已经走问的组织结果
     *
     * @param orgInfos
     */
    private void updateSelectedOrgs(List<OrgInfo> orgInfos) {
        // 用于显示加载时的勾选状态
        if (null != orgInfos && orgInfos.size() > 0) {
            // Replaces the whole bottom strip with the given list; a null or empty list leaves the
            // strip unchanged.
            if (selectedOrgs != null) {
                selectedOrgs.clear();
                // 将所有已选的加入到此处，全选，反选将会受到改动。
                selectedOrgs.addAll(orgInfos);
            }
            // In single choice with exactly one previous pick, that org is highlighted.
            if (!multipleChoice && orgInfos.size() == 1) {
                // 单选直接设置底部选中值
                OrgInfo selOrg = orgInfos.get(0);
                departmentAdapter.setSelectedId(selOrg.getId());
            }
        }
    }

    /**
     * 全选或取消全部选择
     */
    private void selectAll(boolean isSelectAll) {
        // Works on the current child list; the local name hides the allOrgs field.
        List<OrgInfo> allOrgs = searchResults;
        if (isSelectAll) {
            // 是否只选择业务单位
            if (reqDeptTypes == 1) {
                businessUnits = new ArrayList<OrgInfo>();
                if (allOrgs != null && !allOrgs.isEmpty()) {
                    for (int j = 0; j < allOrgs.size(); j++) {
                        if (allOrgs.get(j).isBussinessUnti()) {
                            if (!selectedList.contains(allOrgs.get(j))) {
                                selectedList.add(allOrgs.get(j));
                            }
                            businessUnits.add(allOrgs.get(j));
                            if (!inputSelectedOrgs.contains(allOrgs.get(j))) {
                                inputSelectedOrgs.add(allOrgs.get(j));
                            }
                        }
                    }
                }
                syncSelected(businessUnits, isSelectAll);
            } else {
                if (allOrgs != null) {
                    // removeAll followed by addAll keeps selectedList and inputSelectedOrgs free of duplicate orgs.
                    selectedList.removeAll(allOrgs);
                    selectedList.addAll(allOrgs);
                    inputSelectedOrgs.removeAll(allOrgs);
                    inputSelectedOrgs.addAll(allOrgs);
                }
                syncSelected(allOrgs, isSelectAll);
            }
        } else {
            // Removes every selectedList entry found in the current list; i-- offsets the shift
            // after remove(i), e.g. [X, Y, Z] with X and Y shown leaves [Z].
            for (int i = 0; i < selectedList.size(); i++) {
                if (allOrgs.contains(selectedList.get(i))) {
                    selectedList.remove(i);
                    i--;
                }
            }
            inputSelectedOrgs.removeAll(allOrgs);
            syncSelected(allOrgs, isSelectAll);
        }

        // Any select-all change refreshes the button and marks the data as changed.
        handler.obtainMessage(SELECTED_ONE_DEPARTMEN).sendToTarget();
        hasChanged = true;
    }

    /**
     * 全选时，同步最下层的选择信息
     *
     * @param orgInfos
     * @param isSelectAll
     */
    private void syncSelected(List<OrgInfo> orgInfos, boolean isSelectAll) {
        // Matches by id, not by the list's contains: selecting appends orgs whose id is missing;
        // deselecting removes, for each org, the last strip entry with the same id.
        if (orgInfos != null && orgInfos.size() > 0 && selectedOrgs != null) {
            // 全选
            if (isSelectAll) {
                for (int i = 0; i < orgInfos.size(); i++) {
                    boolean isContain = false;
                    for (int j = 0; j < selectedOrgs.size(); j++) {
                        if (selectedOrgs.get(j).getId()
                                .equals(orgInfos.get(i).getId())) {
                            isContain = true;
                        }
                    }
                    if (!isContain) {
                        selectedOrgs.add(orgInfos.get(i));
                    }
                }
                // 全不选
            } else {
                int index = 0;
                for (int i = 0; i < orgInfos.size(); i++) {
                    boolean isContain = false;
                    for (int j = 0; j < selectedOrgs.size(); j++) {
                        if (selectedOrgs.get(j).getId()
                                .equals(orgInfos.get(i).getId())) {
                            index = j;
                            isContain = true;
                        }
                    }

                    if (isContain) {
                        selectedOrgs.remove(index);
                    }
                }
            }
        }
    }

    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击全选/全不选
            case R.id.iv_selectAll:
                // The flag and icon are flipped before selectAll runs, so the icon already shows
                // the new state.
                if (!allSelected) {
                    allSelected = true;
                    selectAllImage.setImageResource(R.drawable.common_select_check);
                    selectAll(true);
                } else {
                    allSelected = false;
                    selectAllImage.setImageResource(R.drawable.common_select_uncheck);
                    selectAll(false);
                }
                break;
            // 清空搜索
            case R.id.search_header_clear:
                searchEdit.setText("");
                break;
            case R.id.tv_department_bottom_btn_new:
                // When moving a colleague, a confirm dialog is shown first and the result is
                // submitted only from its confirm button.
                if (isFromEditColleague) {
                    com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this,
                            getString(R.string.warm_tips_im),
                            getString(R.string.contact_make_sure_to_move_colleague_dept),
                            getString(R.string.cancel), null,
                            getString(R.string.confirm), new DialogUtils.DialogClickListener() {

                                @Override
                                public void onButtonClick(View v) {
                                    submitResult();
                                }

                            });
                } else {
                    submitResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 部门导航实现，根据地址前往
     *
     * @param id
     */
    private void navigateToDept(String id) {
        // Pops the stack front until it equals the tapped id or reaches the root "", e.g. [C, B,
        // A, ""] with B tapped gives [B, A, ""]; then loads that level's children and trims
        // deptPath and pathOrgs from the end back to the tapped id, removing every entry when none
        // matches.
        if (!StringUtils2.isEmpty(id) && deptIdStack != null
                && deptIdStack.size() > 0) {

            if (deptIdStack.size() > 1) {
                while (deptIdStack.size() > 0
                        && !StringUtils2.isEmpty(deptIdStack.get(0))
                        && !deptIdStack.get(0).equals(id)) {
                    deptIdStack.remove(0);
                }
            }
            // 获取子组织机构
            String orgId = deptIdStack.get(0);
            presenter.loadChildOrgs(orgId);

            if (deptPath != null && !deptPath.isEmpty()) {
                for (int i = deptPath.size() - 1; i >= 0; i--) {
                    String orgId1 = deptPath.get(i).orgId;
                    if (!orgId1.equals(id)) {
                        deptPath.remove(i);
                    } else {
                        break;
                    }
                }
            }
            // 退出的层级关系
            if (pathOrgs != null && pathOrgs.size() > 1) {
                for (int i = pathOrgs.size() - 1; i >= 0; i--) {
                    if (!pathOrgs.get(i).getId().equals(id)) {
                        pathOrgs.remove(i);
                    } else {
                        break;
                    }
                }
                pathAdapter.notifyDataSetChanged();

            }
        }

    }

}

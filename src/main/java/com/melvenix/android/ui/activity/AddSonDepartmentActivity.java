/*
 * Runs the screen that either creates a child department under a parent org or edits an existing
 * department's name, managers, visibility settings, department group and deletion.
 * readIntentExtras runs first in onCreate because initView and the title bar branch on the flags
 * it sets (isFromDeptSetting, isRootManager, isFromLightAppSetHeader). The presenter loads the
 * department's visibility and group data, and the SearchResultView callbacks below write it into
 * the switches, member lists and labels. Person pickers are started for a result and hand their
 * selection back through the SelectedPersonStore singleton, which onActivityResult reads and then
 * clears. The title bar's save button sends the data to the server in one of three ways: done,
 * saveSubDeptEdit or updateDeptInfo.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.presenter.OrgSelectContract;
import com.melvenix.android.ui.presenter.OrgSelectPresenter;
import com.melvenix.android.ui.view.SearchResultView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.DeleteOrgRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.SetChildOrgAdminsRequest;
import com.dornemex.eas.eclite.message.openserver.SetOrgAdminsRequest;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.contact.DeptGroupDetailActivity;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.model.SearchResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddSonDepartmentActivity extends SwipeBackActivity implements View.OnClickListener, SearchResultView {
    /**
     * Request codes that let onActivityResult tell which picker or sub-screen returned. The two
     * visibility codes are also reused when the existing member list screen is opened, so its
     * result is handled the same way as a fresh pick.
     */
    private static final int OPEN_MANAGER_SELECTOR_REQUEST = 14;
    private static final int OPEN_HIDE_DEPT_MEMBER_SELECTOR_REQUEST = 15;
    private static final int OPEN_SHOW_DEPT_MEMBER_SELECTOR_REQUEST = 16;
    private static final int OPEN_DEPTGROUP_SELECTOR_REQUEST = 17;

    /**
     * Base address of the service introduction page; showSecretDialog appends the current user's
     * open_eid when isFeeStart is true.
     */
    public static final String SERVICE_INTRO_URL = ServerConfig.host + "/vas#/service/introduction?eId=";
    /**
     * Current department managers. readIntentExtras replaces this list with the intent extra,
     * which can be null, so later users of it check for null or tolerate it.
     */
    private List<Person> managerList = new ArrayList<>();
    private EditText deptNameEdit;
    private RelativeLayout taskExecutorsGrid;
    LinearLayout showManagerLayout;
    private TextView managerText, managerTypeText;
    LinearLayout deleteDeptLayout;
    LinearLayout deptGroupLayout;
    /**
     * Department name passed in for edit mode; used as the title and compared with the edited name
     * to report a rename.
     */
    private String originalDeptName;
    /**
     * Id of the department being edited, read from the dept-setting extra; it is null when the
     * screen is opened through start, which does not put that extra.
     */
    private String currentOrgId;
    private String managerName;
    /**
     * Tip popup anchored under managerText; built fresh by each showManagerTipPopup call.
     */
    private ActionPopupWindow managerTipPopup;
    private SwitchCompat hideDeptSwitch, showOnlyMembersSwitch;
    private TextView hideDeptPersonsText, showAllPersonsText;
    private LinearLayout hidePersonLayout, showAllPersonsLayout, secretRootLayout;
    private View hideDeptLine, showDeptLine;
    /**
     * Set by showSelectedItem; picks which page the secret dialog's right button opens.
     */
    private boolean isFeeStart;
    private OrgSelectContract presenter;
    private TextView hideDeptTipsText, showDeptTipsText;
    private TextView showAllPersonsCountText, hidePersonsCountText;
    private TextView deptGroupNameText;
    private String deptGroupName;

    /**
     * Parent org id used as parentId when a child department is created in done.
     */
    private String orgId;
    /**
     * Name passed alongside the parent id; done closes without a request when the typed name
     * equals it.
     */
    private String orgName;
    private boolean backToEditModule = false;
    private boolean isFromDeptSetting = false;
    private boolean isFromLightAppSetHeader = false;
    private boolean isRootManager = false;

    /**
     * Members for the hidden-department setting and for the member-only setting, filled by the
     * presenter callbacks or by picker results and joined into ids by updateDeptInfo.
     */
    private List<SearchResult> hideDeptMembers = new ArrayList<>();
    private List<SearchResult> showAllMembers = new ArrayList<>();


    /**
     * "1" means the visibility switches may be changed; any other value makes each switch or
     * member row click show the secret dialog instead. It stays "0" until showSelectedItem
     * delivers the loaded value.
     */
    private String isSecret = "0";
    /**
     * Message for the secret dialog; an empty value falls back to a default string there.
     */
    private String msg = "";
    private String memberCountStr;
    /**
     * Stays -1 when the count extra is missing or not a number, and -1 is below 3, so in that case
     * the department group row shows the too-few-members dialog while no group is set.
     */
    private int memberCount = -1;

    /**
     * Starts this screen for a result with only the add-mode extras, so isFromDeptSetting reads as
     * false and the screen opens for adding a child department under orgId.
     */
    public static void start(Activity activity, boolean isAdding, String orgId,
                             String orgName, int reqeustCode, boolean isBacktoEditModule) {
        Bundle extras = new Bundle();
        extras.putBoolean("extra_is_adding", isAdding);
        extras.putString("extra_org_id", orgId);
        extras.putString("extra_org_name", orgName);
        extras.putBoolean("is_back_to_editmodule", isBacktoEditModule);
        IntentHelper.startActivityForResultWithBundle(activity,
                AddSonDepartmentActivity.class, extras, reqeustCode);
    }

    /**
     * Joins each person's wbUserId with commas and no trailing comma; for persons with ids a and b
     * the result is "a,b". A null or empty list gives "".
     */
    private String joinWbUserIds(List<Person> list) {
        String result = "";
        if (list == null) {
            return result;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i).wbUserId);
            if (i != list.size() - 1) {
                builder.append(",");
            }
        }
        result = builder.toString();
        return result;
    }

    /**
     * Builds the manager tip popup without showing it; the caller anchors it. The text differs for
     * a root manager, and the popup is not focusable.
     */
    private void showManagerTipPopup(int layoutId, int viewId) {
        managerTipPopup = new ActionPopupWindow(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                R.style.adminlocation_popupwindow_anim, layoutId, viewId);
        managerTipPopup.setFocusable(false);
        if (isRootManager) {
            managerTipPopup.getTextView().setText(getString(R.string.navorg_manager) + getString(R.string.navorg_check_members_signin_record) + getString(R.string.navorg_work_report));
        } else {
            managerTipPopup.getTextView().setText(getString(R.string.navorg_manager_can_check));
        }
        /**给弹窗设置透明背景*/
        managerTipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
    }

    /**
     * 行政组织-部门 tips信息
     *
     * @param isRootManager 是否是最高管理员
     */
    private void showManagerTipsIfNeeded(boolean isRootManager) {
        // Each tip is shown once: its AppSettings flag is cleared before the popup is displayed,
        // so later visits skip it. Root managers and other users are tracked by separate flags.
        if (isRootManager) {
            if (AppSettings.isAdminDeptManagerTipsRoot()) {
                AppSettings.setAdminDeptManagerTipsRoot(false);
                showManagerTipPopup(R.layout.dialog_dept_add_manager_tips, R.id.layout_add_deptmanager_dialog);
                if (!managerTipPopup.isShowing()) {
                    managerTipPopup.showAsDropDown(managerText, 0, 0);
                }
            }
        } else {
            if (AppSettings.isAdminDeptManagerTips()) {
                AppSettings.setAdminDeptManagerTips(false);
                showManagerTipPopup(R.layout.dialog_dept_add_manager_tips, R.id.layout_add_deptmanager_dialog);
                if (!managerTipPopup.isShowing()) {
                    managerTipPopup.showAsDropDown(managerText, 0, 0);
                }
            }
        }
    }

    /**
     * 隐藏部门-开关状态处理
     */
    private void updateHideDeptState(boolean isOpen) {
        // Called from onClick with the switch's already-toggled state. Opening shows the member
        // row, divider and the "open" tip; closing hides the row and divider but keeps a tip text
        // visible.
        if (isOpen) {
            hideDeptSwitch.setChecked(true);
            hideDeptLine.setVisibility(View.VISIBLE);
            hidePersonLayout.setVisibility(View.VISIBLE);
            hideDeptTipsText.setVisibility(View.VISIBLE);
            hideDeptTipsText.setText(getResources().getString(R.string.navorg_hide_open_tips));
        } else {
            hideDeptSwitch.setChecked(false);
            hideDeptLine.setVisibility(View.GONE);
            hidePersonLayout.setVisibility(View.GONE);
            hideDeptTipsText.setVisibility(View.VISIBLE);
            hideDeptTipsText.setText(getResources().getString(R.string.navorg_hide_dept_tips));
        }
    }

    /**
     * 该部门只有成员可见-开关点击事件处理
     */
    private void updateShowDeptState(boolean isOpen) {
        // Same pattern as updateHideDeptState, for the member-only visibility switch and its
        // member row.
        if (isOpen) {
            showOnlyMembersSwitch.setChecked(true);
            showAllPersonsLayout.setVisibility(View.VISIBLE);
            showDeptLine.setVisibility(View.VISIBLE);
            showDeptTipsText.setVisibility(View.VISIBLE);
            showDeptTipsText.setText(getResources().getString(R.string.navorg_show_open_tips));
        } else {
            showOnlyMembersSwitch.setChecked(false);
            showAllPersonsLayout.setVisibility(View.GONE);
            showDeptLine.setVisibility(View.GONE);
            showDeptTipsText.setVisibility(View.VISIBLE);
            showDeptTipsText.setText(getResources().getString(R.string.navorg_show_only_members_tips));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_add_sondepartment);

        // Must run before the view and title setup, which read the flags and names it loads.
        readIntentExtras();
        initTitleBar(this);

        initView();

        initSwitchViews();

        initPresenter();

        // Loads visibility and group data with currentOrgId, which is null in add mode.
        loadOrgMembers();

        // Delays the tip by 200 ms so the window has time to attach before showAsDropDown anchors
        // the popup to managerText; new Handler here posts to the main thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showManagerTipsIfNeeded(isRootManager);
            }
        }, 200);
    }

    private void initSwitchViews() {
        hideDeptSwitch = (SwitchCompat) findViewById(R.id.switch_hidedept);
        showOnlyMembersSwitch = (SwitchCompat) findViewById(R.id.switch_showDeptOnlyMembers);

        hideDeptPersonsText = (TextView) findViewById(R.id.tv_dept_hidepersons);
        showAllPersonsText = (TextView) findViewById(R.id.tv_dept_showDeptAllPerson);

        hideDeptTipsText = (TextView) findViewById(R.id.tv_deptHide_tips);
        showDeptTipsText = (TextView) findViewById(R.id.tv_show_dept_allPersonsTips);
        hidePersonLayout = (LinearLayout) findViewById(R.id.ll_dept_hideperson);
        showAllPersonsLayout = (LinearLayout) findViewById(R.id.ll_showDept_allPersons);

        hideDeptLine = findViewById(R.id.ll_hidedept_line);
        showDeptLine = findViewById(R.id.ll_dept_show_line);

        hidePersonsCountText = (TextView) findViewById(R.id.tv_dept_hidepersons_count);
        showAllPersonsCountText = (TextView) findViewById(R.id.tv_dept_showDeptAllPerson_count);

        // Both switches start off until the presenter callbacks report the stored state.
        hideDeptSwitch.setChecked(false);
        showOnlyMembersSwitch.setChecked(false);

        // Click listeners rather than change listeners: a SwitchCompat toggles itself before
        // onClick runs, so onClick sees the new state and can undo it. Setting the state from code
        // in the callbacks therefore does not trigger onClick.
        hideDeptSwitch.setOnClickListener(this);
        showOnlyMembersSwitch.setOnClickListener(this);
        hidePersonLayout.setOnClickListener(this);
        showAllPersonsLayout.setOnClickListener(this);
    }

    private void initPresenter() {
        // The presenter reports back to this activity through the SearchResultView methods.
        presenter = new OrgSelectPresenter(this);
        presenter.setView(this);
    }

    private void loadOrgMembers() {
        // Requests the visibility data; the SearchResultView methods implemented below receive the
        // results.
        presenter.loadVisibility(CurrentUser.get().open_eid, currentOrgId);
        presenter.loadGroupId(currentOrgId);
    }

    /**
     * Puts the current managers into SelectedPersonStore, together with an extra flag, before
     * opening the picker; onActivityResult reads the final selection back from the same store
     * under OPEN_MANAGER_SELECTOR_REQUEST.
     */
    private void openManagerSelector() {
        TrackUtils.reportSimple("contact_owner_add");
        Intent intent = new Intent(this, PersonContactsSelectActivity.class);
        SelectedPersonStore.getInstance().setObject(managerList);
        intent.putExtra("is_initselectpersononcreate_choice", true);
        Bundle bundle = new Bundle();
        // The caller type is marked twice, as a string in the bundle and as a boolean extra with
        // the same name.
        bundle.putString("intent_is_from_type_key", "IS_FROM_DEPT_ADD_MANAGER");
        intent.putExtra("IS_FROM_DEPT_ADD_MANAGER", true);
        intent.putExtras(bundle);
        ContactSelectOptions contactSelectOptions = new ContactSelectOptions();
        contactSelectOptions.setTitle(getResources().getString(R.string.personcontactselect_title_addmanager));
        contactSelectOptions.setBottomBtnText(getResources().getString(R.string.personcontactselect_btnText_confirm));
        contactSelectOptions.setShowOrganizationView(true);// 显示中间的组织架构view

        contactSelectOptions.setShowMobileContactView(true);

        contactSelectOptions.setShowHeaderCompanyRoleTags(true);
        //设置多选activity intent 传递值
        intent.putExtra("intent_personcontact_select_personcontactuiinfo", contactSelectOptions);

        SelectBackConfig backConfig = new SelectBackConfig();
        // Asks the picker to return the chosen person list, which arrives through the store.
        backConfig.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", backConfig);
        startActivityForResult(intent, OPEN_MANAGER_SELECTOR_REQUEST);
        TrackUtils.reportSimple("contact_owner_mod_open");
    }

    /**
     * Save path for a root manager or for the light-app header flow. It sends the comma-joined
     * manager wbUserIds, currentOrgId, the untrimmed edited name and the enterprise id.
     */
    private void saveSubDeptEdit() {
        SetOrgAdminsRequest setOrgAdminsRequest = new SetOrgAdminsRequest();
        setOrgAdminsRequest.adminUserId = joinWbUserIds(managerList);
        setOrgAdminsRequest.orgId = currentOrgId;
        setOrgAdminsRequest.orgName = deptNameEdit.getText().toString();
        setOrgAdminsRequest.eid = CurrentUser.get().open_eid;
        NetRequestHelper.execute4(this, setOrgAdminsRequest, new EmptyResponse2(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isSuccess()) {
                    // The light-app flow returns the name, org id and manager list to its caller;
                    // the other flow returns RESULT_OK with no data.
                    if (isFromLightAppSetHeader) {
                        Intent intent = new Intent();
                        intent.putExtra("req_setdeptheader_deptname", deptNameEdit.getText()
                                .toString());
                        intent.putExtra("req_setdeptheader_orgid", currentOrgId);
                        intent.putExtra("req_set_deptheader_result", (Serializable) managerList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // On failure a fixed message is shown; the server's error text is not used
                    // here.
                    String errMessage = getString(R.string.navorg_dept_setting_fail);
                    Toast.makeText(AddSonDepartmentActivity.this, errMessage, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Runs right after the request is sent, before the response arrives, so the rename is
        // reported even if the save later fails; the edited name is trimmed for this comparison
        // only.
        if (!originalDeptName.equals(deptNameEdit.getText().toString().trim())) {
            TrackUtils.reportSimple("contact_org_name_mod");
        }
    }

    /**
     * Save path for a non-root user in edit mode. Switch states become "1" or "0", the member
     * lists are joined into ids by the presenter, and the presenter's saveVisibility handles the
     * request and its result.
     */
    private void updateDeptInfo() {
        String openEid = CurrentUser.get().open_eid;
        String orgId = currentOrgId;
        String deptName = deptNameEdit.getText().toString();
        String deptManagers = joinWbUserIds(managerList);
        String hideDeptMembers = presenter.joinPersonIds(this.hideDeptMembers);
        String isHideDept = hideDeptSwitch.isChecked() ? "1" : "0";
        String showAllDeptMembers = presenter.joinPersonIds(showAllMembers);
        String isShowAllPersons = showOnlyMembersSwitch.isChecked() ? "1" : "0";
        presenter.saveVisibility(openEid, orgId, deptName, deptManagers, isHideDept,
                hideDeptMembers, isShowAllPersons, showAllDeptMembers);
    }

    /**
     * Creates a child department under orgId. The name is trimmed first: an empty name shows a
     * hint, and a name equal to orgName closes the screen with no request. With orgName "Sales",
     * typing " Sales " closes the screen.
     */
    private void done() {
        final String name = deptNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast(this, getString(R.string.navorg_dept_empty_hint));
            return;
        }
        if (name.equals(orgName)) {
            // 无修改 关闭界面
            finish();
            return;
        }

        SetChildOrgAdminsRequest request = new SetChildOrgAdminsRequest();
        request.orgName = name;
        request.parentId = orgId;
        // Type "2" joins the managers' wbUserIds with commas.
        request.adminUserId = buildUserIds(managerList, "2");
        NetRequestHelper.execute4(this, request, new EmptyResponse2(),
                new ResultCallback() {

                    public void handleResponse(BaseResponse response) {
                        if (response.isSuccess()) {
                            ToastUtils.showShortToastById(AddSonDepartmentActivity.this, R.string.org_add_sub_success);
                            // When asked to return to edit mode, opens the org structure screen in
                            // edit mode instead of setting a result; both branches then finish.
                            if (backToEditModule) {
                                Intent intent = new Intent();
                                intent.putExtra("intent_is_editModel", true);
                                intent.putExtra("NavorgEditModle", true);
                                intent.setClass(AddSonDepartmentActivity.this, OrganStructureActivity.class);
                                startActivity(intent);
                            } else {
                                setResult(RESULT_OK);
                            }
                            finish();
                        } else {
                            String errMessage =
                                    getString(R.string.navorg_error_add_dept);
                            // The server's error text replaces the default message when it is not
                            // empty.
                            if (!StringUtils2.isEmpty(response.getError())) {
                                errMessage = response.getError();
                            }
                            ToastUtils.showShortToast(AddSonDepartmentActivity.this, errMessage);
                        }
                    }

                    @Override
                    public void onResult(Object result) {
                        handleResponse((BaseResponse) result);
                    }
                });
    }

    /**
     * Opens the picker for the visibility member lists; unlike openManagerSelector it does not
     * seed the store and it shows the group view. The chosen persons come back through the store
     * under the given request code.
     */
    private void openMemberSelect(int requestCode) {
        Intent intent = new Intent(this, PersonContactsSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("intent_is_from_type_key", "IS_FROM_DEPT_ADD_MANAGER");
        intent.putExtra("IS_FROM_DEPT_ADD_MANAGER", true);
        intent.putExtras(bundle);
        ContactSelectOptions contactSelectOptions = new ContactSelectOptions();
        contactSelectOptions.setTitle(getResources().getString(R.string.personcontactselect_tilte_select_member));
        contactSelectOptions.setBottomBtnText(getResources().getString(R.string.personcontactselect_btnText_confirm));
        contactSelectOptions.setShowOrganizationView(true);// 显示中间的组织架构view

        contactSelectOptions.setShowGroupView(true);

        //设置多选activity intent 传递值
        intent.putExtra("intent_personcontact_select_personcontactuiinfo", contactSelectOptions);

        SelectBackConfig backConfig = new SelectBackConfig();
        backConfig.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", backConfig);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 弹窗确认删除部门
     */
    private void confirmDeleteDept(final String orgId) {
        // Without an org id there is nothing to delete, so the screen simply closes.
        if (StringUtils2.isEmpty(orgId)) {
            finish();
            return;
        }
        // Only the right (delete) button has a listener; cancel just dismisses the dialog.
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this,
                getString(R.string.navorg_dept_delete_confirm),
                getString(R.string.navorg_dept_delete_content),
                getString(R.string.cancel), null, getString(R.string.extfriend_recommend_delete),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        deleteDept(orgId);
                    }
                }, true, false);
    }

    /**
     * 删除部门
     */
    private void deleteDept(final String orgId) {
        // On success the caller receives intent_is_from_delete_curorg, which marks that the
        // department it passed in no longer exists.
        com.dornemex.eas.eclite.message.openserver.DeleteOrgRequest deleteDeptRequestequest = new DeleteOrgRequest();
        deleteDeptRequestequest.orgId = orgId;
        NetRequestHelper.execute4(this, deleteDeptRequestequest, new EmptyResponse2(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResponse((BaseResponse) result);
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.isSuccess()) {
                            ToastUtils.showShortToast(AddSonDepartmentActivity.this,
                                    getString(R.string.navorg_dept_delete_success));
                            Intent intent = new Intent();
                            intent.putExtra("intent_is_from_delete_curorg", true);
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            String errMessage =
                                    getString(R.string.navorg_dept_delete_fail);
                            if (!StringUtils2.isEmpty(response.getError())) {
                                errMessage = response.getError();
                            }
                            ToastUtils.showShortToast(AddSonDepartmentActivity.this, errMessage);
                        }
                    }
                });
    }

    /**
     * 不在保密单位下时弹出此dialog
     */
    private void showSecretDialog(String msg) {
        // Shown when the visibility settings are touched while isSecret is not "1". The right
        // button opens the service introduction page when isFeeStart is true, and otherwise a
        // light app by its id.
        if (StringUtils2.isEmpty(msg)) {
            msg = getResources().getString(R.string.secret_error);
        }
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showNoticeDialog(this, null, msg,
                getResources().getString(R.string.secret_dialog_leftstr), null, getResources().getString(R.string.secret_dialog_rightstr), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        if (isFeeStart) {
                            ActivityUtils.openNewsWebView(AddSonDepartmentActivity.this, SERVICE_INTRO_URL + CurrentUser.get().open_eid, "");

                        } else {
                            LightAppLauncher.openAppOrUrl(AddSonDepartmentActivity.this, "10151", "");
                        }
                    }
                });
    }

    /**
     * 拼装成员姓名（name或者defaultPhone）或者wbUserId
     *
     * @param type 1:姓名
     *             2:wbUserId
     */
    private String buildUserIds(List<Person> list, String type) {
        String result = "";
        if (list == null) {
            return result;
        }

        StringBuilder builder = new StringBuilder();
        String nameOrPhone = "";

        if (type.equals("1")) {
            for (int i = 0; i < list.size(); i++) {
                if (!StringUtils2.isEmpty(list.get(i).name)) {
                    nameOrPhone = list.get(i).name;
                } else if (!StringUtils2.isEmpty(list.get(i).defaultPhone)) {
                    nameOrPhone = list.get(i).defaultPhone;
                }
                builder.append(nameOrPhone);

                if (i != list.size() - 1) {
                    builder.append(",");
                }
            }
        }
        if (type.equals("2")) {
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).wbUserId);

                if (i != list.size() - 1) {
                    builder.append(",");
                }
            }
        }

        result = builder.toString();
        return result;
    }

    /**
     * Reads every mode flag and value from the intent; a missing boolean extra defaults to false
     * and a missing string extra to null.
     */
    protected void readIntentExtras() {
        managerList = (List<Person>) getIntent().getSerializableExtra("is_from_dept_setting_managers");
        orgId = getIntent().getStringExtra("extra_org_id");
        orgName = getIntent().getStringExtra("extra_org_name");
        backToEditModule = getIntent().getBooleanExtra("is_back_to_editmodule", false);
        isFromDeptSetting = getIntent().getBooleanExtra("is_from_dept_setting", false);
        originalDeptName = getIntent().getStringExtra("is_from_dept_setting_deptname");
        currentOrgId = getIntent().getStringExtra("is_from_dept_setting_orgid");
        managerName = getIntent().getStringExtra("is_from_dept_setting_managerName");
        isFromLightAppSetHeader = getIntent().getBooleanExtra("intent_isFrom_lightApp_setDept_header", false);
        isRootManager = getIntent().getBooleanExtra("is_from_dept_setting_root_manager", false);

        memberCountStr = getIntent().getStringExtra("intent_deptgroup_deptmember_count");
        // The count extra is parsed only when it is not empty; a value such as "12" becomes 12,
        // and anything unparsable leaves memberCount at -1.
        if (!StringUtils2.isEmpty(memberCountStr)) {
            try {
                memberCount = Integer.valueOf(Integer.parseInt(memberCountStr));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onSearchResult(String isSecret, List<SearchResult> resultList) {
        //是否保密
        if ("1".equals(isSecret)) {
            hideDeptSwitch.setChecked(true);
            hideDeptLine.setVisibility(View.VISIBLE);
            hidePersonLayout.setVisibility(View.VISIBLE);
            hideDeptTipsText.setVisibility(View.VISIBLE);
            hideDeptTipsText.setText(getResources().getString(R.string.navorg_hide_open_tips));
        } else {
            hideDeptSwitch.setChecked(false);
            hideDeptLine.setVisibility(View.GONE);
            hidePersonLayout.setVisibility(View.GONE);
            hideDeptTipsText.setVisibility(View.VISIBLE);
            hideDeptTipsText.setText(getResources().getString(R.string.navorg_hide_dept_tips));
        }

        // A non-null list replaces hideDeptMembers; a null list keeps the old members and only
        // resets the label. For 3 results the count reads "3" followed by the people label.
        if (resultList != null) {
            hideDeptMembers.clear();
            hideDeptMembers.addAll(resultList);

            if (resultList.size() > 0) {
                hideDeptPersonsText.setText(presenter.joinPersonNames(resultList));
                hidePersonsCountText.setVisibility(View.VISIBLE);
                hidePersonsCountText.setText(resultList.size() + getString(R.string.contact_people));
            } else {
                hideDeptPersonsText.setHint(getResources().getString(R.string.colleague_jobtitle_undefine));
                hidePersonsCountText.setVisibility(View.GONE);
            }
        } else {
            hideDeptPersonsText.setHint(getResources().getString(R.string.colleague_jobtitle_undefine));
            hidePersonsCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchMore(String isSecret, List<SearchResult> resultList) {
        //是否保密
        if ("1".equals(isSecret)) {
            showOnlyMembersSwitch.setChecked(true);
            showAllPersonsLayout.setVisibility(View.VISIBLE);
            showDeptLine.setVisibility(View.VISIBLE);
            showDeptTipsText.setVisibility(View.VISIBLE);
            showDeptTipsText.setText(getResources().getString(R.string.navorg_show_open_tips));
        } else {
            showOnlyMembersSwitch.setChecked(false);
            showAllPersonsLayout.setVisibility(View.GONE);
            showDeptLine.setVisibility(View.GONE);
            showDeptTipsText.setVisibility(View.VISIBLE);
            showDeptTipsText.setText(getResources().getString(R.string.navorg_show_only_members_tips));
        }

        if (resultList != null) {
            showAllMembers.clear();
            showAllMembers.addAll(resultList);
            if (resultList.size() > 0) {
                showAllPersonsText.setText(presenter.joinPersonNames(resultList));
                showAllPersonsCountText.setVisibility(View.VISIBLE);
                showAllPersonsCountText.setText(resultList.size() + getString(R.string.contact_people));
            } else {
                showAllPersonsText.setHint(getResources().getString(R.string.colleague_jobtitle_undefine));
                showAllPersonsCountText.setVisibility(View.GONE);
            }
        } else {
            showAllPersonsText.setHint(getResources().getString(R.string.colleague_jobtitle_undefine));
            showAllPersonsCountText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        if (isFromDeptSetting) {
            titleBar.setTopTitle(originalDeptName);
        } else {
            titleBar.setTopTitle(R.string.org_add_sub);
        }
        titleBar.setBtnStyleDark(true);
        if (isFromDeptSetting) {
            titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        } else {
            titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, getString(R.string.navorg_closed));
        }
        titleBar.setRightBtnText(getString(R.string.extfriend_save_remark));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The light-app flow always returns RESULT_OK on back; the other flows finish
                // without setting a result.
                if (isFromLightAppSetHeader) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the save path: edit mode uses saveSubDeptEdit for a root manager or the
                // light-app flow and updateDeptInfo otherwise; add mode uses done.
                if (isFromDeptSetting) {
                    if (isRootManager || isFromLightAppSetHeader) {
                        saveSubDeptEdit();
                    } else {
                        updateDeptInfo();
                    }
                } else {
                    done();
                }
            }
        });
    }

    @Override
    public void showSelectedItem(String isSecret, String msg, boolean isFeeStart) {
        this.isSecret = isSecret;
        this.msg = msg;
        this.isFeeStart = isFeeStart;
    }

    @Override
    public void showHint(String deptName) {
        this.deptGroupName = deptName;
        if (StringUtils2.isEmpty(deptName)) {
            deptGroupNameText.setText(getString(R.string.navorg_unsetting));
        } else {
            deptGroupNameText.setText(getString(R.string.contact_have_setted));
        }
    }

    /**
     * Binds the views and sets which sections each mode shows.
     */
    protected void initView() {
        taskExecutorsGrid = (RelativeLayout) findViewById(R.id.task_executors_grid);

        showManagerLayout = (LinearLayout) findViewById(R.id.ll_showandselect_dept_manager);
        deptNameEdit = (EditText) findViewById(R.id.et_dept_name);
        managerText = (TextView) findViewById(R.id.tv_dept_manager);
        showManagerLayout.setOnClickListener(this);

        deleteDeptLayout = (LinearLayout) findViewById(R.id.ll_dept_delete);
        deptGroupLayout = (LinearLayout) findViewById(R.id.ll_dept_group);
        managerTypeText = (TextView) findViewById(R.id.tv_manager_type);
        deptGroupNameText = (TextView) findViewById(R.id.tv_dept_group_name);
        deleteDeptLayout.setOnClickListener(this);
        deptGroupLayout.setOnClickListener(this);
        secretRootLayout = (LinearLayout) findViewById(R.id.ll_dept_secret_root);


        // Edit mode pre-fills the name and manager label, places the cursor at the end of the name
        // and shows the delete row; add mode hides delete and shows "unset" for the manager.
        if (isFromDeptSetting) {
            managerText.setText(managerName);
            deptNameEdit.setText(originalDeptName);
            deptNameEdit.setSelection(originalDeptName.length());
            deleteDeptLayout.setVisibility(View.VISIBLE);
        } else {
            deleteDeptLayout.setVisibility(View.GONE);
            managerText.setText(getString(R.string.navorg_unsetting));
        }
        if (isFromLightAppSetHeader) {
            deleteDeptLayout.setVisibility(View.GONE);
        }
        /*** 从行政架构设置部门负责人进入 */
        if (isRootManager) {
            deptNameEdit.setClickable(false);
            deptNameEdit.setEnabled(false);
            deptNameEdit.setFocusable(false);
            if (getString(R.string.navorg_unsetting).equals(managerName)) {
                managerText.setText(getString(R.string.navorg_boss_or_leader));
            } else {
                managerText.setText(managerName);
            }

            deleteDeptLayout.setVisibility(View.GONE);
        } else {
            managerTypeText.setText(getString(R.string.navorg_dept_manager));
        }

        // The secret settings appear only in edit mode for a non-root user outside the light-app
        // flow. The department group row additionally needs the team setting "showDeptGroup" to be
        // exactly "1".
        if (isFromLightAppSetHeader) {
            secretRootLayout.setVisibility(View.GONE);
        } else {
            if (isFromDeptSetting) {
                if (isRootManager) {
                    secretRootLayout.setVisibility(View.GONE);
                    deptGroupLayout.setVisibility(View.GONE);
                } else {
                    secretRootLayout.setVisibility(View.VISIBLE);

                    if (!StringUtils2.isEmpty(TeamSettings.getStringSetting("showDeptGroup"))) {
                        if (TeamSettings.getStringSetting("showDeptGroup").equals("1")) {
                            deptGroupLayout.setVisibility(View.VISIBLE);
                        } else {
                            deptGroupLayout.setVisibility(View.GONE);
                        }
                    } else {
                        deptGroupLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                secretRootLayout.setVisibility(View.GONE);
                deptGroupLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager pick is copied out of the store into a new list, then replaces managerList's
        // contents (a new list is created when managerList is null). The store is cleared so a
        // later picker does not start with this selection.
        if (requestCode == OPEN_MANAGER_SELECTOR_REQUEST && resultCode == RESULT_OK && data != null) {

            List<Person> personList = new ArrayList<>();
            List<Person> list = (List<Person>) SelectedPersonStore.getInstance().getObject();
            if (list != null) {
                personList.addAll(list);
            }

            if (personList != null) {
                if (managerList != null) {
                    managerList.clear();
                } else {
                    managerList = new ArrayList<>();
                }
                managerList.addAll(personList);
                managerText.setText(buildUserIds(managerList, "1"));

                SelectedPersonStore.getInstance().setObject(null);
            }
        } else if (requestCode == OPEN_HIDE_DEPT_MEMBER_SELECTOR_REQUEST && resultCode == RESULT_OK && data != null) { //保密 成员选择
            // presenter.toPersonList turns the picked persons into search results for
            // hideDeptMembers. The label uses the picked names, and the count uses the converted
            // list.
            List<Person> personList = (List<Person>) SelectedPersonStore.getInstance().getObject();
            if (personList != null) {
                if (hideDeptMembers == null) {
                    hideDeptMembers = new ArrayList<>();
                }
                hideDeptMembers.clear();
                hideDeptMembers.addAll(presenter.toPersonList(personList));

                if (hideDeptMembers.size() > 0) {
                    hideDeptPersonsText.setText(buildUserIds(personList, "1"));
                    hidePersonsCountText.setVisibility(View.VISIBLE);
                    hidePersonsCountText.setText(hideDeptMembers.size() + getResources().getString(R.string.contact_people));
                } else {
                    hidePersonsCountText.setVisibility(View.GONE);
                    hideDeptPersonsText.setText(getResources().getString(R.string.colleague_jobtitle_undefine));
                }

                SelectedPersonStore.getInstance().setObject(null);
            }
        } else if (requestCode == OPEN_SHOW_DEPT_MEMBER_SELECTOR_REQUEST && resultCode == RESULT_OK && data != null) { //保密 成员选择
            List<Person> personList = (List<Person>) SelectedPersonStore.getInstance().getObject();
            if (personList != null) {
                if (showAllMembers == null) {
                    showAllMembers = new ArrayList<>();
                }
                showAllMembers.clear();
                showAllMembers.addAll(presenter.toPersonList(personList));

                if (showAllMembers.size() > 0) {
                    showAllPersonsText.setText(buildUserIds(personList, "1"));
                    showAllPersonsCountText.setVisibility(View.VISIBLE);
                    showAllPersonsCountText.setText(showAllMembers.size() + getResources().getString(R.string.contact_people));
                } else {
                    showAllPersonsCountText.setVisibility(View.GONE);
                    showAllPersonsText.setText(getResources().getString(R.string.colleague_jobtitle_undefine));
                }
                SelectedPersonStore.getInstance().setObject(null);
            }
        } else if (requestCode == OPEN_DEPTGROUP_SELECTOR_REQUEST && data != null) {
            if (RESULT_OK == resultCode) {
                presenter.loadGroupId(currentOrgId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Switch and member row clicks act only when isSecret is "1"; otherwise they lead to the
        // secret dialog.
        switch (v.getId()) {
            case R.id.ll_showandselect_dept_manager:
                openManagerSelector();
                break;
            case R.id.ll_dept_group:
                // The member-count limits apply only while no group exists: below 3 (including the
                // -1 default) or above 2000 shows a dialog. For example, 2500 members with no
                // group shows the more-than-2000 dialog, while an existing group always opens the
                // group screen.
                if (memberCount < 3 && StringUtils2.isEmpty(deptGroupName)) {
                    com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, getResources().getString(R.string.deptgroup_reminder), getString(R.string.deptgroup_deptmember_less3),
                            getString(R.string.contact_iknow), null, true, false);
                } else if (memberCount > 2000 && StringUtils2.isEmpty(deptGroupName)) {
                    com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, getResources().getString(R.string.deptgroup_reminder), getString(R.string.deptgroup_deptmember_morethan_2000),
                            getString(R.string.contact_iknow), null, true, false);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, DeptGroupDetailActivity.class);
                    if (!StringUtils2.isEmpty(currentOrgId)) {
                        intent.putExtra(DeptGroupDetailActivity.EXTRA_ORG_ID, currentOrgId);
                    }
                    if (!StringUtils2.isEmpty(deptGroupName)) {
                        intent.putExtra(DeptGroupDetailActivity.EXTRA_GROUP_NAME, deptGroupName);
                    }
                    if (!StringUtils2.isEmpty(originalDeptName)) {
                        intent.putExtra(DeptGroupDetailActivity.EXTRA_DEPT_NAME, originalDeptName);
                    }
                    // Passes the managers' id values, not their wbUserIds, to the group screen.
                    if (managerList != null) {
                        List<String> managerIds = new ArrayList<>();
                        for (int i = 0; i < managerList.size(); i++) {
                            managerIds.add(managerList.get(i).id);
                        }
                        intent.putStringArrayListExtra(DeptGroupDetailActivity.EXTRA_MANAGER_IDS, (ArrayList<String>) managerIds);
                    }
                    startActivityForResult(intent, OPEN_DEPTGROUP_SELECTOR_REQUEST);
                }
                break;
            case R.id.ll_dept_delete:
                TrackUtils.reportSimple("contact_dep_delete");
                confirmDeleteDept(currentOrgId);
                break;
            case R.id.switch_hidedept:
                if ("1".equals(isSecret)) { //判断是在保密root单位下
                    updateHideDeptState(hideDeptSwitch.isChecked());
                } else {
                    // Undoes the toggle the switch already made, so an off switch tapped once
                    // returns to off, then explains why.
                    hideDeptSwitch.setChecked(hideDeptSwitch.isChecked() ? false : true);
                    showSecretDialog(msg);
                }
                break;
            case R.id.ll_dept_hideperson:
                if ("1".equals(isSecret)) {
                    // Existing members are shown in their own list screen under the same request
                    // code; an empty list opens the picker directly.
                    if (hideDeptMembers != null && hideDeptMembers.size() > 0) { //有可见人
                        Intent intent = new Intent();
                        intent.setClass(this, com.melvenix.android.ui.activity.ShowSecretDeptMembersActivity.class);
                        intent.putExtra("intent_secretdept_members_ids", presenter.extractPersonIds(hideDeptMembers));
                        startActivityForResult(intent, OPEN_HIDE_DEPT_MEMBER_SELECTOR_REQUEST);
                    } else { //无可见人
                        openMemberSelect(OPEN_HIDE_DEPT_MEMBER_SELECTOR_REQUEST);
                    }
                } else {
                    showSecretDialog(msg);
                }
                break;
            case R.id.switch_showDeptOnlyMembers:
                if ("1".equals(isSecret)) {
                    updateShowDeptState(showOnlyMembersSwitch.isChecked());
                } else {
                    showOnlyMembersSwitch.setChecked(showOnlyMembersSwitch.isChecked() ? false : true);
                    showSecretDialog(msg);
                }
                break;
            case R.id.ll_showDept_allPersons:
                if ("1".equals(isSecret)) {
                    if (showAllMembers != null && showAllMembers.size() > 0) { //有可见人
                        Intent intent = new Intent();
                        intent.setClass(this, com.melvenix.android.ui.activity.ShowSecretDeptMembersActivity.class);
                        intent.putExtra("intent_secretdept_members_ids", presenter.extractPersonIds(showAllMembers));
                        startActivityForResult(intent, OPEN_SHOW_DEPT_MEMBER_SELECTOR_REQUEST);
                    } else { //无可见人
                        openMemberSelect(OPEN_SHOW_DEPT_MEMBER_SELECTOR_REQUEST);
                    }
                } else {
                    showSecretDialog(msg);
                }
                break;
        }

    }

}

/*
 * Shows the signed-in user's profile screen (company, team name, department, job, birthday, hire
 * and positive dates, id card, role info, phones and contact entries) and lets the user edit those
 * fields. onCreate wires the views and then starts several asynchronous loads: permissions, person
 * details, department move status and work status. Their callbacks fill the rows and leave results
 * in shared fields such as permissionMap, isAdmin, status, orgId and roleInfo, which the click
 * handlers read later. Most edits either open a dialog or date picker that sends a change request
 * and updates the row on success, or start another activity whose result comes back through
 * onActivityResult by request code. A "dept" scheme in the launching intent is held until both the
 * move status and the permissions have arrived, and then goes through the same click path as a
 * tap.
 */
package com.melvenix.android.ui.userdetail;

import android.app.AlertDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.SoftInputDatePickerDialog;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.AccountAndSafeActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.EmptyBodyResponse;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.GetMoveStatusReq;
import com.dornemex.eas.eclite.message.openserver.GetMoveStatusResp;
import com.dornemex.eas.eclite.message.openserver.MoveOrgRequest2;
import com.dornemex.eas.eclite.message.openserver.SaveMyContactsReq;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.galvonex.account.login.LoginContact;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.galvonex.contact.helper.TextWidthUtils;
import com.galvonex.contact.request.ChangePositiveDateRequest;
import com.galvonex.contact.status.PersonalWorkStatusActivity;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.AllowPropertiesRequest;
import com.galvonex.request.ChangeBirthdayRequest;
import com.galvonex.request.ChangeHireDateRequest;
import com.galvonex.request.ChangeIdentityIdRequest;
import com.galvonex.request.ChangeTeamUserNameRequest;
import com.galvonex.request.PersonInfoByIdRequest;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.TipPopupUtils;
import com.galvonex.permission.PermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements OnClickListener so that one onClick, switching on view id, handles every row
 * registered in bindClickListeners plus roleInfoItem.
 */
public class SetProfileActivity extends SwipeBackActivity implements OnClickListener {

    /**
     * Receives one inflated row per extra phone number from addPhoneViews; the bound phone itself
     * gets no row here.
     */
    LinearLayout phoneContainer;

    private CommonListItem companyItem, teamNameItem, departmentItem, jobItem;
    private CommonListItem birthdayItem, workStatusItem;
    private CommonListItem workStatusNewItem, hireDateItem;
    private CommonListItem qrCodeItem;

    private CommonListItem idCardItem,
            positiveDateItem;
    /**
     * Hidden together with teamNameItem wherever the team name row is hidden.
     */
    private View teamNameDivider;
    private CommonListItem roleInfoItem;//角色信息
    private View roleInfoDivider;
    /**
     * Stays empty until loadDepartmentStatus reports a pending move with a creator id;
     * openDepartmentSelect compares it with the current user id to pick which blocking message to
     * show.
     */
    private String createPersonId = "";

    /**
     * Matches the literal 3 branch in onActivityResult, just as jobRequestCode matches the literal
     * 5 branch; codes handled by none of the branches are passed on to profilePresenter.
     */
    private final int departmentRequestCode = 3;
    private final int jobRequestCode = 5;
    public final int workStatusRequestCode = 6;
    /**
     * 换部门
     */
    private String ownerName, roleText, deptNameText, orgId;

    /**
     * Holds contact lists under the keys "E", "P" and "O"; it is replaced by the map built in
     * loadDetails and rebuilt after a successful save in the title bar handler.
     */
    ArrayMap<String, List<LoginContact>> contactsByType = new ArrayMap<>();
    private View mContentView;

    /**
     * Toggles contactsPanel between view and edit mode; the title bar's right button text follows
     * it, and applyDetails re-applies it after each load.
     */
    boolean isEditing = false;


    /**
     * 部门变更中：1，否则：0
     */
    private int status = 0;
    /**
     * Holds the task ids returned by RequestManager.request so that onDestroy can cancel those two
     * tasks; the initial values are only used if the activity is destroyed before the requests
     * start.
     */
    private int statusRequestId = -1;
    private int workStatusRequestId = -2;

    /**
     * Used only to post deptTipRunnable from onCreate.
     */
    private Handler handler = new Handler();

    /**
     * 是否管理员
     */
    private boolean isAdmin;
    /**
     * Created in onCreate before any load starts; loadProfileDetails fills or hides its contact
     * views, and the title bar handler reads contacts back from it.
     */
    private ContactInfoEditor contactsPanel;
    private TextView workStatusTipView;

    /**
     * 角色信息数据
     */
    private String roleInfoStr;
    private List<String> roleInfo;
    /**
     * Receives the user, the admin flag, the avatar and name actions from intent schemes, and
     * every activity result that no branch in onActivityResult handles.
     */
    private UserInfoEditor profilePresenter;
    /**
     * Filled in place by loadPermissions with putAll, so the field keeps referring to the same
     * instance that onCreate hands to UserInfoEditor; onClick passes it to the PermissionUtils
     * checks.
     */
    private Map<String, Boolean> permissionMap = new ArrayMap<>();
    /**
     * Set only after the permission map arrives; openSchemeDepartment waits on it so a "dept"
     * scheme never runs its checks against an empty map.
     */
    private boolean permissionsLoaded = false;
    private ProgressDialog mProgressDialog;
    /**
     * Still null when onCreate passes it to UserInfoEditor; loadUserProfile then reads it from
     * UserPrefs and hands it over again with setUser.
     */
    private User user;
    /**
     * Read from the launching intent; only the "dept" value is consulted later, and
     * openSchemeDepartment sets it to null so the department row is clicked at most once.
     */
    private String schemeFunction;
    /**
     * Static, so it outlives this activity; each successful detail load clears it and refills it
     * with the distinct non-empty contact names.
     */
    public static List<String> allContactNames;

    public static String intentSchemeFunctionKey = "intent_scheme_function";

    private static ChatManager appConfig = ChatManager.getInstance();

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        titleBar.setTopTitle(R.string.set_profile_10);

        // Personal space gets no edit button, so there the contacts panel stays in view mode.
        if (!UserPrefs.isPersonalSpace()) {
            titleBar.setRightBtnText(SystemUtils.getString2(R.string.set_profile_11));
            titleBar.setTopRightClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // First tap enters edit mode only; nothing is sent until the second tap.
                    if (!isEditing) {
                        TrackUtils.reportWithKeyValue(getResources().getString(R.string.editcolleagueinfo_operate_key), getResources().getString(R.string.userinfo_operate_addother), "settings_me_open_set");
                        titleBar.setRightBtnText(R.string.set_profile_12);
                        contactsPanel.setEditable(!isEditing);
                        isEditing = !isEditing;
                    } else {
                        // A null result from collectContacts sends nothing, and the screen stays
                        // in edit mode with the button text unchanged.
                        final List<LoginContact> contacts = contactsPanel.collectContacts();
                        if (contacts != null) {
                            SaveMyContactsReq request = new SaveMyContactsReq();
                            request.token = AppPrefs.getInstance().getOpenToken();
                            request.contactList = contacts;

                            if (request.contactList != null) {
                                // The response is handled in the callback; when it is not ok,
                                // isEditing stays true and the panel stays editable, so the user
                                // can correct the entries and tap again.
                                NetRequestHelper.execute4(SetProfileActivity.this, request, new EmptyResponse2(), new ResultCallback() {

                                    @Override
                                    public void onResult(Object result) {
                                        handleResult((BaseResponse) result);
                                    }

                                    private void handleResult(BaseResponse response) {
                                        if (response.isOk()) {
                                            ActivityUtils.hideKeyboard(SetProfileActivity.this);
                                            titleBar.setRightBtnText(R.string.set_profile_11);
                                            contactsPanel.setEditable(false);
                                            // A successful save of an empty list still leaves edit
                                            // mode, but keeps the previous contactsByType and does
                                            // not rewrite the stored JSON.
                                            if (contacts != null && !contacts.isEmpty()) {
                                                contactsByType.clear();
                                                List<LoginContact> employeeList = new ArrayList<LoginContact>();
                                                List<LoginContact> partnerList = new ArrayList<LoginContact>();
                                                List<LoginContact> otherList = new ArrayList<LoginContact>();
                                                // Null entries and types other than "E", "P" and "O"
                                                // are dropped; e.g. three contacts typed "E", "X"
                                                // and "P" end up as one "E" and one "P".
                                                for (int i = 0; i < contacts.size(); i++) {
                                                    LoginContact contact = contacts.get(i);
                                                    if (contact != null) {
                                                        if (contact.type.equals("E")) {
                                                            employeeList.add(contact);
                                                        } else if (contact.type.equals("P")) {
                                                            partnerList.add(contact);
                                                        } else if (contact.type.equals("O")) {
                                                            otherList.add(contact);
                                                        }
                                                    }
                                                }

                                                contactsByType.put("E", employeeList);
                                                contactsByType.put("P", partnerList);
                                                contactsByType.put("O", otherList);

                                                contactsPanel.fillContacts(contactsByType);
                                                // Writes the same JSON cache that loadDetails writes
                                                // after a fetch; a serialisation failure is ignored
                                                // so the save still completes on screen.
                                                try {
                                                    Gson gson = new Gson();
                                                    String jsonStr = gson.toJson(contacts);
                                                    UserPrefs.setContactLoginJson(jsonStr);
                                                }catch (Exception e){
                                                }
                                                // Runs after the entries were serialised and copied
                                                // into the three new lists, so those lists and the
                                                // stored JSON keep them.
                                                contacts.clear();
                                            }
                                            // Only reached on an ok response, which flips the flag
                                            // back to false to match the button text and panel
                                            // state set above.
                                            isEditing = !isEditing;
                                        }

                                    }
                                });
                            }

                        }
                    }
                }
            });
        }

    }

    /**
     * 关闭进度框
     */
    private void dismissProgressDialog() {
        // Skips the dismiss while the activity is finishing, so callbacks that arrive during
        // teardown do not touch a closing window.
        if (isFinishing()) {
            return;
        }
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 绑定事件
     */
    private void bindClickListeners() {
        // roleInfoItem gets its listener in initViews, and mContentView has its own listener
        // there; companyItem gets none.
        departmentItem.setOnClickListener(this);
        teamNameItem.setOnClickListener(this);
        qrCodeItem.setOnClickListener(this);
        jobItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        workStatusItem.setOnClickListener(this);
        hireDateItem.setOnClickListener(this);
        idCardItem.setOnClickListener(this);
        workStatusNewItem.setOnClickListener(this);
        positiveDateItem.setOnClickListener(this);
    }

    private void initData() {
        // refreshJobTitle and loadUserProfile read cached data synchronously; loadPermissions and
        // loadProfileDetails only start requests. hideRestrictedItems then hides the
        // personal-space rows at once, and applyDetails later sets visibility again for the role
        // and team rows.
        refreshJobTitle();
        loadUserProfile();
        loadPermissions();
        loadProfileDetails();
        hideRestrictedItems();
    }

    /**
     * Reads views only; it must run before bindDepartmentAndPermissions and initData, which write
     * into the rows found here.
     */
    private void initViews() {
        phoneContainer = (LinearLayout) findViewById(R.id.ll_setting_phone);
        qrCodeItem = (CommonListItem) findViewById(R.id.layout_user_qrcode);
        birthdayItem = (CommonListItem) findViewById(R.id.layout_user_birthday);
        companyItem = (CommonListItem) findViewById(R.id.layout_set_company);

        teamNameItem = (CommonListItem) findViewById(R.id.layout_set_team_name);
        departmentItem = (CommonListItem) findViewById(R.id.layout_set_department);

        workStatusItem = (CommonListItem) findViewById(R.id.layout_user_workstatus);
        idCardItem = (CommonListItem) findViewById(R.id.layout_user_idcard_number);
        workStatusNewItem = (CommonListItem) findViewById(R.id.layout_user_workstats_new);
        hireDateItem = (CommonListItem) findViewById(R.id.layout_user_hiredate);
        // Reassigns the same row already found above; the field ends up holding the same view.
        idCardItem = (CommonListItem) findViewById(R.id.layout_user_idcard_number);
        positiveDateItem = (CommonListItem) findViewById(R.id.layout_user_positivedate);
        workStatusTipView = (TextView) findViewById(R.id.switch_work_staus_tip);
        teamNameDivider = findViewById(R.id.divider_team_name);

        // Taps on the department row are ignored until loadDepartmentStatus succeeds and enables
        // it, so the selector cannot open before the move status is known.
        departmentItem.setEnabled(false);

        jobItem = (CommonListItem) findViewById(R.id.layout_set_job);
        roleInfoItem = (CommonListItem) findViewById(R.id.layout_person_roleinfo);
        roleInfoDivider = findViewById(R.id.line_person_roleinfo);

        mContentView = findViewById(R.id.ll_content);
        // Tapping empty space in the content area closes the soft keyboard, e.g. while contact
        // fields are being edited.
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideKeyboard(SetProfileActivity.this);
            }
        });

        roleInfoItem.setOnClickListener(this);
        // The initial work status comes from the cached CurrentUser: an empty value shows the
        // normal-status text, an unchecked switch and the off tip; loadWorkStatus later refreshes
        // only the text row.
        if (TextUtils.isEmpty(CurrentUser.get().workStatus)) {
            workStatusNewItem.getSingleHolder().setRightText(CursorUtils.getString(R.string.contact_workstatus_normal));
            workStatusItem.getSingleHolder().setSwitchChecked(false);
            workStatusTipView.setText(getString(R.string.close_work_status_tips));
        } else {
            workStatusNewItem.getSingleHolder().setRightText(CurrentUser.get().workStatus);
            workStatusItem.getSingleHolder().setSwitchChecked(true);
            workStatusTipView.setText(getString(R.string.open_work_status_tips));
        }

        // This row is hidden, yet loadWorkStatus and onActivityResult still keep its text current.
        workStatusNewItem.setVisibility(View.GONE);
    }

    private void loadUserProfile() {
        // Phone rows are added first, from preferences, independently of the user object.
        loadPhoneNumbers();
        // Falls back to the stored user only when the field is null, so a user set earlier is
        // kept.
        if (user == null)
            user = UserPrefs.getUser();
        profilePresenter.setUser(user);

        companyItem.getSingleHolder().setRightText(CurrentUser.get().getCurrentCompanyName());
    }

    /**
     * 显示修改团队名称的dialog
     */
    private void showTeamNameDialog() {
        // The input is prefilled with the team name shown in the row; the confirm listener gets
        // the typed text from the clicked view's tag.
        DialogUtils.showNoticeDialog(this, CursorUtils.getString(R.string.input_team_name), "", teamNameItem.getSingleHolder().getRightText(), CursorUtils.getString(R.string.cancel), new CommonDialog.DialogClickListener() {

            @Override
            public void onButtonClick(View v) {
                ActivityUtils.hideKeyboard(SetProfileActivity.this);
            }
        }
                , CursorUtils.getString(R.string.confirm), new CommonDialog.DialogClickListener() {

                    @Override
                    public void onButtonClick(View v) {
                        ActivityUtils.hideKeyboard(SetProfileActivity.this);
                        String newTeamName = (String) v.getTag();
                        // The checks run in order: display width over 100, then blank, then
                        // unchanged. For example, confirming the same name as shown sends no
                        // request, and a blank entry opens the invalid-name dialog instead of a
                        // toast.
                        if (TextWidthUtils.getDisplayWidth(newTeamName) > 100) {
                            ToastUtils.showShortToast(SetProfileActivity.this, getResources().getString(R.string.contact_name_length_100));
                        } else if(DensityUtils.isBlank(newTeamName)){
                            showInvalidTeamNameDialog();
                        }else {
                            if (!teamNameItem.getSingleHolder().getRightText().equals(newTeamName)) {
                                updateTeamName(newTeamName);
                            }
                        }
                    }
                }
                , false);
    }

    private void loadWorkStatus() {
        // run reads the locally stored Person and turns a missing person or a null status into an
        // empty string; success writes that into CurrentUser and shows the normal-status text for
        // empty. fail does nothing, so the text from initViews stays.
        workStatusRequestId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            private String workStatus = "";

            @Override
            public void fail(Object data, AbsException error) {

            }

            @Override
            public void run(Object data) throws AbsException {
                Person p = PersonDataHelper.getInstance().getByPersonId(CurrentUser.get().id);
                if (p != null) {
                    workStatus = p.workStatus;
                }
                if (workStatus == null) {
                    workStatus = "";
                }
            }


            @Override
            public void success(Object data) {
                // The activity may have finished while run was working; nothing is written in that
                // case, not even CurrentUser.
                if (ActivityUtils.isActivityFinishing(SetProfileActivity.this))
                    return;
                CurrentUser.get().setWorkStatus(workStatus);
                if (TextUtils.isEmpty(workStatus)) {
                    workStatusNewItem.getSingleHolder().setRightText(CursorUtils.getString(R.string.contact_workstatus_normal));
                } else {
                    workStatusNewItem.getSingleHolder().setRightText(CurrentUser.get().workStatus);
                }
            }
        });
    }

    /**
     * 打开部门选择页
     */
    private void openDepartmentSelect() {
        // Selection is blocked only while a move is pending (status 1) and the user is not an
        // admin; otherwise the selector opens even with a move in progress.
        if (status == 1 && !CurrentUser.get().isAdmin()) {
            // If the current user created the pending move, the message leaves out their name;
            // otherwise it names them after the creator. Both use ownerName, roleText and
            // deptNameText from loadDepartmentStatus.
            if (CurrentUser.get().id.equals(createPersonId)) {
                DialogUtils.showDialog(this, null,
                        ownerName + SystemUtils.getString2(R.string.set_profile_1) + roleText + SystemUtils.getString2(R.string.set_profile_2)
                                + deptNameText + SystemUtils.getString2(R.string.set_profile_3),
                        SystemUtils.getString2(R.string.set_profile_4), null);

            } else {
                DialogUtils.showDialog(this, null,
                        ownerName + SystemUtils.getString2(R.string.set_profile_5) + CurrentUser.get().name
                                + SystemUtils.getString2(R.string.set_profile_6) + roleText + SystemUtils.getString2(R.string.set_profile_2)
                                + deptNameText + SystemUtils.getString2(R.string.set_profile_3),
                        SystemUtils.getString2(R.string.set_profile_4), null);
            }
        } else {
            Intent intent = new Intent(this, DepartmentSelectActivity.class);
            intent.putExtra("extra_from", 25);
            intent.putExtra("extra_department", departmentItem.getSingleHolder().getRightText());
            // orgId stays null until loadDetails has fetched the person, so an early tap sends no
            // org id.
            intent.putExtra("intent_edit_person_orgid", orgId);
            // The chosen department returns through onActivityResult under code 3, where a move
            // request is sent.
            startActivityForResult(intent, departmentRequestCode);
            TrackUtils.reportSimple("settings_personal_department_open");
        }
    }

    /**
     * 打开职位编辑
     */
    private void openJobEdit() {
        Intent intent = new Intent(this, SetMyJobActivity.class);
        // The current row text is passed as the starting value; the edited title comes back under
        // code 5.
        intent.putExtra("extra_setjob", jobItem.getSingleHolder().getRightText());
        startActivityForResult(intent, jobRequestCode);
    }

    /**
     * 编辑团队名称
     */
    private void editTeamName() {
        showTeamNameDialog();
    }

    /**
     * 更新职位
     */
    /** Fills the department row from the cached user; loadDepartmentStatus corrects it later. */
    private void bindDepartmentAndPermissions(Activity activity) {
        // An empty cached department shows the same placeholder string that the birthday row uses.
        departmentItem.getSingleHolder().setRightText(StringUtils2.isEmpty(CurrentUser.get().department) ? CursorUtils.getString(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text) : CurrentUser.get().department);
    }

    /**
     * Called from initData and again from applyDetails, so once cacheUserInfo has copied the
     * server's job title into CurrentUser the row shows it; a blank title shows the set_profile_9
     * text.
     */
    private void refreshJobTitle() {
        profilePresenter.refreshUserInfo();
        if (!DensityUtils.isBlank(CurrentUser.get().jobTitle)) {
            jobItem.getSingleHolder().setRightText(CurrentUser.get().jobTitle);
        } else {
            jobItem.getSingleHolder().setRightTextResId(R.string.set_profile_9);
        }
    }

    private void loadDepartmentStatus() {

        // run sends GetMoveStatusReq and keeps the response in the callback; success copies it
        // into the activity fields. fail does nothing, which leaves the department row disabled
        // and any "dept" scheme waiting.
        statusRequestId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            GetMoveStatusResp moveStatusResp;

            @Override
            public void fail(Object data, AbsException error) {

            }

            @Override
            public void run(Object data) throws AbsException {
                GetMoveStatusReq r = new GetMoveStatusReq();
                moveStatusResp = new GetMoveStatusResp();
                NetworkSender.send(r, moveStatusResp);
            }

            @Override
            public void success(Object data) {
                // Views and fields are left alone once the activity is finishing.
                if (isFinishing()) {
                    return;
                }

                // A status of 1 marks a pending move: the row shows the target department followed
                // by the moving suffix in a highlight color, and the owner, role and creator are
                // kept for openDepartmentSelect's message.
                if (moveStatusResp.status == 1) {
                    status = 1;
                    if (!StringUtils2.isEmpty(moveStatusResp.toDepartName)) {
                        departmentItem.getSingleHolder().setRightText(moveStatusResp.toDepartName + CursorUtils.getString(R.string.moving));
                        deptNameText = moveStatusResp.toDepartName;
                    } else {
                        // Without a target name the row shows a generic text and deptNameText
                        // keeps whatever value it had before.
                        departmentItem.getSingleHolder().setRightText(CursorUtils.getString(R.string.edit_colleague_info_10));
                    }
                    departmentItem.getSingleHolder().setRightTextColor(getResources().getColor(R.color.fc5));
                    if (!StringUtils2.isEmpty(moveStatusResp.createPersonName)) {
                        ownerName = moveStatusResp.createPersonName;
                    }

                    // An empty role name falls back to a default string, so the blocking message
                    // always has some role text; ownerName and createPersonId just keep their
                    // earlier values when empty.
                    if (!StringUtils2.isEmpty(moveStatusResp.roleName)) {
                        roleText = moveStatusResp.roleName;
                    } else {
                        roleText = CursorUtils.getString(R.string.edit_colleague_info_9);
                    }
                    if (!StringUtils2.isEmpty(moveStatusResp.createPersonId)) {
                        createPersonId = moveStatusResp.createPersonId;
                    }

                } else {
                    // No pending move: the row goes back to the cached department or the
                    // placeholder, and status 0 lets non-admins open the selector again.
                    departmentItem.getSingleHolder().setRightText(StringUtils2.isEmpty(CurrentUser.get().department) ? CursorUtils.getString(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text) : CurrentUser.get().department);
                    status = 0;
                }
                // Both branches enable the row and then retry the scheme; after a successful move
                // onActivityResult calls this method again, which refreshes the row.
                departmentItem.setEnabled(true);
                openSchemeDepartment();
            }
        });
    }

    /**
     * A "dept" scheme goes through the row's click once both the move status and the permissions
     * are known.
     */
    private void openSchemeDepartment() {
        // Called both from the move-status success and from the permission success, so whichever
        // arrives second opens the editor; clearing schemeFunction first stops later reloads from
        // clicking again, and performClick runs the same permission checks in onClick as a tap.
        if ("dept".equals(schemeFunction) && departmentItem.isEnabled() && permissionsLoaded) {
            schemeFunction = null;
            departmentItem.performClick();
        }
    }

    private void showIdCardDialog() {

        // Starts with an empty input, so the current number is never shown for editing.
        DialogUtils.showNoticeDialog(this, SystemUtils.getString2(R.string.set_profile_7), "", "", SystemUtils.getString2(R.string.set_profile_8),
                new CommonDialog.DialogClickListener() {

                    @Override
                    public void onButtonClick(View v) {
                        ActivityUtils.hideKeyboard(SetProfileActivity.this);
                    }
                }, SystemUtils.getString2(R.string.set_profile_4), new CommonDialog.DialogClickListener() {

                    @Override
                    public void onButtonClick(View v) {
                        String newIdCard = (String) v.getTag();
                        ActivityUtils.hideKeyboard(SetProfileActivity.this);
                        // An empty entry clears the id through updateIdCard(""); a non-empty one
                        // must be exactly 18 characters, e.g. a 15-character entry only shows a
                        // toast and sends nothing.
                        if (StringUtils2.isEmpty(newIdCard)) {
                            updateIdCard("");
                        } else {
                            if (newIdCard.length() != 18) {
                                ToastUtils.showShortToast(SetProfileActivity.this, getString(R.string.toast_37));
                            } else {
                                updateIdCard(newIdCard);
                            }
                        }
                    }
                }, false);
    }

    private void loadPermissions() {
        // onError does nothing, so permissionsLoaded stays false, a pending "dept" scheme never
        // fires, and the onClick checks see whatever the map holds, which is nothing at that
        // point.
        AllowPropertiesRequest allowRequest = new AllowPropertiesRequest(
                new NetworkResponse2.RequestCallback() {
                    @Override
                    protected void onError(NetworkException exception) {

                    }

                    @Override
                    protected void onSuccess(Object result) {
                        handlePermissions((Map<String, Boolean>) result);
                    }

                    protected void handlePermissions(Map<String, Boolean> result) {
                        // Adds to the existing map rather than replacing it; the flag is set after
                        // the map is filled so openSchemeDepartment sees complete data.
                        permissionMap.putAll(result);
                        permissionsLoaded = true;
                        openSchemeDepartment();
                    }
                });
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(allowRequest);
    }

    private void showInvalidTeamNameDialog() {
        DialogUtils.showDialog(this,
                null,
                CursorUtils.getString(R.string.input_right_team_name),
                CursorUtils.getString(R.string.confirm),
                null);
    }

    /**
     * 个人空间不让看
     */
    private void hideRestrictedItems() {
        // Runs synchronously during initData; applyDetails later repeats the hiding for the role
        // and team rows, because it can make those rows visible again.
        if (UserPrefs.isPersonalSpace()) {
            roleInfoItem.setVisibility(View.GONE);
            departmentItem.setVisibility(View.GONE);
            companyItem.setVisibility(View.GONE);
            teamNameItem.setVisibility(View.GONE);
            jobItem.setVisibility(View.GONE);
            teamNameDivider.setVisibility(View.GONE);
        }
    }

    private void loadProfileDetails() {

        // run calls loadDetails, which stores the results in this callback's fields and in
        // activity fields; success calls applyDetails to push them into the views. fail only logs,
        // and in personal space hides the team row.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            ArrayMap<String, List<LoginContact>> contactsMap;
            String birthday, positiveDate, identityId;
            String hireDate;
            String teamName;

            public void handleError(String path, AbsException error) {
                error.printStackTrace();
                if (UserPrefs.isPersonalSpace()) {
                    teamNameItem.setVisibility(View.GONE);
                    teamNameDivider.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(Object data, AbsException error) {
                handleError((String) data, error);
            }

            public void applyDetails(String path) {
                if (SetProfileActivity.this == null || isFinishing())
                    return;

                // Runs after cacheUserInfo has updated CurrentUser in loadDetails, so the job row
                // shows the fetched title.
                refreshJobTitle();

                // An empty birthday shows the placeholder string; updateIdCard later treats that
                // exact text as "no birthday set".
                if (StringUtils2.isEmpty(birthday)) {
                    birthdayItem.getSingleHolder().setRightText(CursorUtils.getString(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
                } else {
                    birthdayItem.getSingleHolder().setRightText(birthday);
                }
                // contactsMap is null when the fetch returned no person or no contacts, or when
                // the JSON cache gave nothing; the title, container and divider of the contacts
                // section are then hidden.
                if (contactsMap == null || contactsMap.isEmpty()) {
                    contactsPanel.contactsTitleView.setVisibility(View.GONE);
                    contactsPanel.contactsContainer.setVisibility(View.GONE);
                    contactsPanel.contactsDivider.setVisibility(View.GONE);
                } else {
                    contactsByType = contactsMap;
                    contactsPanel.fillContacts(contactsByType);
                }

                // roleInfoStr is an activity field set in loadDetails; the role row and its
                // divider are shown only when it is non-empty, and the next check hides the row
                // again in personal space.
                if (!StringUtils2.isEmpty(roleInfoStr)) {
                    roleInfoDivider.setVisibility(View.VISIBLE);
                    roleInfoItem.setVisibility(View.VISIBLE);
                    roleInfoItem.getSingleHolder().setRightText(roleInfoStr);
                } else {
                    roleInfoDivider.setVisibility(View.GONE);
                    roleInfoItem.setVisibility(View.GONE);
                }
                if (UserPrefs.isPersonalSpace()) {
                    roleInfoItem.setVisibility(View.GONE);
                }

                // Re-applies the current mode after the panel was filled, e.g. when the user
                // tapped the edit button before the load finished.
                contactsPanel.setEditable(isEditing);

                // An empty hire date leaves whatever text the row already has; the positive date
                // row instead shows an "unset" string.
                if (!StringUtils2.isEmpty(hireDate)) {
                    hireDateItem.getSingleHolder().getRightTextView().setText(hireDate);
                }
                if (!TextUtils.isEmpty(positiveDate)) {
                    positiveDateItem.getSingleHolder().getRightTextView().setText(positiveDate);
                } else {
                    positiveDateItem.getSingleHolder().getRightTextView().setText(CursorUtils.getString(R.string.navorg_unsetting));
                }
                // The team row is shown only when a name came back and the user is not in personal
                // space; in every other case both the row and its divider are hidden.
                if (!StringUtils2.isEmpty(teamName) && !UserPrefs.isPersonalSpace()) {
                    teamNameItem.setVisibility(View.VISIBLE);
                    teamNameItem.getSingleHolder().getRightTextView().setText(teamName);
                }else{
                    teamNameItem.setVisibility(View.GONE);
                    teamNameDivider.setVisibility(View.GONE);
                }
                if (!StringUtils2.isEmpty(identityId)) {
                    idCardItem.getSingleHolder().getRightTextView().setText(identityId);
                }

            }

            public void loadDetails(String path) throws AbsException {

                // Sends a single-element JSON array holding the current user's id and runs the
                // request synchronously inside run.
                ArrayList<String> persons = new ArrayList<>();
                persons.add(CurrentUser.get().id);
                PersonInfoByIdRequest request = new PersonInfoByIdRequest(null);
                request.setParams(AppPrefs.getInstance().getOpenToken(), new JSONArray(persons).toString());
                NetworkResponse2 response = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request);
                if (response.isSuccess()) {
                    // A successful response with an empty list changes nothing, so contactsMap
                    // stays null and applyDetails hides the contacts section.
                    if (response.getResult() != null && !((List<ContactPerson>) response.getResult()).isEmpty()) {
                        ContactPerson contactPerson = (ContactPerson) ((List) response.getResult()).get(0);
                        orgId = contactPerson.orgId;
                        roleInfoStr = contactPerson.roleInfoStr;
                        roleInfo = contactPerson.roleInfo;
                        identityId = contactPerson.identityId;
                        hireDate = contactPerson.hireDate;
                        teamName = contactPerson.name;
                        // The admin flag comes from the cached CurrentUser, not from the fetched
                        // person, and is handed to profilePresenter so it can apply the same
                        // bypass as onClick.
                        isAdmin = CurrentUser.get().isAdmin();

                        // Updates CurrentUser before applyDetails runs refreshJobTitle, which is
                        // why the job row picks up the fetched title.
                        cacheUserInfo(contactPerson);
                        profilePresenter.setAdmin(isAdmin);
                        birthday = contactPerson.birthday;
                        positiveDate = contactPerson.positiveDate;

                        List<LoginContact> contacts = contactPerson.getAllContacts();
                        if (contacts != null && !contacts.isEmpty()) {
                            contactsMap = new ArrayMap<>();
                            List<LoginContact> employeeList = new ArrayList<LoginContact>();
                            List<LoginContact> partnerList = new ArrayList<LoginContact>();
                            List<LoginContact> otherList = new ArrayList<LoginContact>();
                            // The static list is cleared and reused rather than replaced, so any
                            // holder of the old reference sees the new names.
                            if (allContactNames == null) {
                                allContactNames = new ArrayList<>();
                            } else {
                                allContactNames.clear();
                            }
                            for (int i = 0; i < contacts.size(); i++) {
                                LoginContact contact = contacts.get(i);
                                if (contact != null) {

                                    // Deduplicated with a linear contains, so two contacts with
                                    // the same name add it once.
                                    if(!TextUtils.isEmpty(contact.name)){
                                        if(!allContactNames.contains(contact.name)){
                                            allContactNames.add(contact.name);
                                        }
                                    }

                                    if (contact.type.equals("E")) {
                                        employeeList.add(contact);
                                    } else if (contact.type.equals("P")) {
                                        partnerList.add(contact);
                                    } else if (contact.type.equals("O")) {
                                        otherList.add(contact);
                                    }
                                }
                            }
                            // All three keys are always present, possibly with empty lists, so
                            // fillContacts gets the same key set each time.
                            contactsMap.put("E", employeeList);
                            contactsMap.put("P", partnerList);
                            contactsMap.put("O", otherList);
                            try{
                                Gson gson = new Gson();
                                String jsonStr = gson.toJson(contacts);
                                UserPrefs.setContactLoginJson(jsonStr);
                            }catch (Exception e){
                            }

                        }

                    }
                } else {
                    // A failed request falls back to the contacts stored as JSON by an earlier
                    // load or save.
                    contactsMap = LoginContact.getMyContactsFromJson();
                }
            }


            @Override
            public void run(Object path) throws AbsException {
                loadDetails((String) path);

            }

            @Override
            public void success(Object path) {
                applyDetails((String) path);
            }
        });
    }

    private void loadPhoneNumbers() {
        // The bound phone is passed along only so addPhoneViews can leave it out of the extra
        // phone rows.
        String bindPhone = UserPrefs.getBindPhone();
        addPhoneViews(bindPhone);

    }

    /**
     * 选择生日
     */
    private void showBirthdayPicker(final TextView textView) {
        // Text of the form y-m-d opens the picker on that date, with the month moved to the
        // zero-based picker index: "1990-5-3" gives year 1990, month 4, day 3. Any text that does
        // not split into exactly three parts opens on today.
        String dateStr = textView.getText().toString();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (!TextUtils.isEmpty(dateStr)) {
            String[] ymd = dateStr.split("-");
            if (ymd != null && ymd.length == 3) {
                year = Integer.parseInt(ymd[0]);
                month = Integer.parseInt(ymd[1]) - 1;
                day = Integer.parseInt(ymd[2]);
            }
        }

        SoftInputDatePickerDialog dialog = new SoftInputDatePickerDialog(this,
                new OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (textView != null) {
                            // The month goes back to one-based and nothing is zero-padded, so 3
                            // May 1990 is sent as "1990-5-3".
                            updateBirthday(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    }
                }, year, month, day);
        dialog.show();

    }

    private void cacheUserInfo(ContactPerson user) {
        // Copies the fetched fields onto the cached CurrentUser and stores it with
        // CurrentUser.put; a null birthday from the server keeps the cached one instead of
        // clearing it.
        if (user != null) {

            CurrentUser currentUser = CurrentUser.get();
            currentUser.department = user.department;
            currentUser.jobTitle = user.jobTitle;
            currentUser.name = user.name;
            currentUser.userName = user.userName;
            currentUser.photoUrl = user.photoUrl;
            currentUser.gender = user.gender;
            if (user.birthday != null) {
                currentUser.birthday = user.birthday;
            }
            CurrentUser.put(currentUser);
        }
    }

    /**
     * 选择入职日期
     */
    private void showHireDatePicker(final TextView textView) {
        // Always opens on today, unlike the birthday picker, which starts from the row text.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        SoftInputDatePickerDialog dialog = new SoftInputDatePickerDialog(this,
                new OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (textView != null) {
                            updateHireDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    }
                }, year, month, day);
        dialog.show();
    }

    private void showPositiveDatePicker(final TextView textView) {
        // Like the hire date picker, it opens on today and sends the date as y-m-d without zero
        // padding.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        SoftInputDatePickerDialog dialog = new SoftInputDatePickerDialog(this,
                new OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (textView != null) {
                            updatePositiveDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    }
                }, year, month, day);
        dialog.show();
    }


    /**
     * 更新团队名称
     */
    private void updateTeamName(final String newTeamName) {
        // The progress dialog stays up until either callback dismisses it; an error shows the
        // server message in a dialog and leaves the row unchanged.
        showProgressDialog(CursorUtils.getString(R.string.edit_colleague_info_3));
        ChangeTeamUserNameRequest request = new ChangeTeamUserNameRequest(
                new NetworkResponse2.RequestCallback<Void>() {

                    @Override
                    protected void onError(NetworkException exception) {
                        dismissProgressDialog();
                        ToastDisplay.showOkDialog(SetProfileActivity.this, exception.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Void result) {
                        handleSuccess(result);
                    }

                    // On success the new name goes to the stored user, CurrentUser, the
                    // "xt_me_name" app preference and the cached Person before the row itself is
                    // updated.
                    protected void handleSuccess(Void result) {
                        dismissProgressDialog();
                        if (user != null) {
                            user.name = newTeamName;
                            UserPrefs.saveUser(user);
                        }

                        CurrentUser.get().name = newTeamName;
                        AppPrefs.getInstance().putString("xt_me_name", newTeamName);

                        Person person = Cache.getPersonByWbId(CurrentUser.get().id);
                        if (person != null) {
                            person.name = newTeamName;
                            Cache.updatePersonCache(person);
                        }
                        teamNameItem.getSingleHolder().setRightText(newTeamName);
                    };
                });
        request.setName(newTeamName);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);

    }

    private void handleIntentScheme(Intent intent) {
        if (intent != null) {
            // The value is kept in the field for every scheme; "avatar" and "username" act at once
            // through profilePresenter, "phone" opens the account screen, and "dept" is left for
            // openSchemeDepartment.
            schemeFunction = intent.getStringExtra(intentSchemeFunctionKey);
            if (!StringUtils2.isEmpty(schemeFunction)) {
                if ("avatar".equals(schemeFunction)) {
                    profilePresenter.showPhotoChooser();
                } else if ("dept".equals(schemeFunction)) {
                    // The department editor is opened by openSchemeDepartment once the move
                    // status and the permissions are known, through the same checks as a click on
                    // the row.
                } else if ("phone".equals(schemeFunction)) {
                    AccountAndSafeActivity.start(this);
                } else if ("username".equals(schemeFunction)) {
                    profilePresenter.onNameEditClick();
                }
            }
        }

    }

    /**
     * 添加其他号码
     */
    private void addPhoneViews(String phoneString) {

        // The stored phones are split on commas, and blanks, duplicates and the bound phone are
        // skipped; e.g. "111,222,111,,333" with bound phone "222" yields rows for 111 and 333.
        List<String> phoneList = new ArrayList<String>();
        String phones = UserPrefs.getPhones();
        String[] phoneNumbers = phones.split(",");
        for (int i = 0; i < phoneNumbers.length; i++) {
            if (!phoneList.contains(phoneNumbers[i]) && !StringUtils2.isEmpty(phoneNumbers[i]) && !phoneNumbers[i].equals(phoneString)) {
                phoneList.add(phoneNumbers[i]);
            }
        }

        for (int i = 0; i < phoneList.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.setting_phones_item, null);
            TextView rightTextView = (TextView) v.findViewById(R.id.tv_settings_phones);
            rightTextView.setText(phoneList.get(i));
            // Rows are only ever added here; nothing removes earlier ones, and loadUserProfile
            // runs once per onCreate.
            phoneContainer.addView(v);
        }
    }

    /**
     * 更新生日
     */
    private void updateBirthday(final String birthdayString) {
        // An empty string sends nothing; on success the operation is tracked and the row shows the
        // string exactly as sent.
        if (!StringUtils2.isEmpty(birthdayString)) {
            ChangeBirthdayRequest request = new ChangeBirthdayRequest(
                    birthdayString,
                    new NetworkResponse2.RequestCallback<Void>() {

                        @Override
                        protected void onError(NetworkException exception) {
                            ToastUtils.showShortToast(SetProfileActivity.this, exception.getErrorMessage());
                        }

                        @Override
                        protected void onSuccess(Void result) {
                            handleSuccess(result);
                        }

                        protected void handleSuccess(Void result) {
                            logSettingOperation(getResources().getString(R.string.userinfo_operate_birthday));
                            birthdayItem.getSingleHolder().setRightText(birthdayString);
                        }
                    });
            com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * 更新入职时间
     */
    private void updateHireDate(final String hireDateString) {
        // An empty date sends nothing; the row is updated only after the server accepts the
        // change, and an error only shows a toast.
        if (!StringUtils2.isEmpty(hireDateString)) {
            ChangeHireDateRequest request = new ChangeHireDateRequest(
                    new NetworkResponse2.RequestCallback<Void>() {

                        @Override
                        protected void onError(NetworkException exception) {
                            ToastUtils.showShortToast(SetProfileActivity.this, exception.getErrorMessage());
                        }

                        @Override
                        protected void onSuccess(Void result) {
                            handleSuccess(result);
                        }

                        protected void handleSuccess(Void result) {
                            hireDateItem.getSingleHolder().getRightTextView().setText(hireDateString);
                        }
                    });
            request.setHireDate(hireDateString);
            com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);

        }
    }

    /**
     * 更新身份证
     */
    private void updateIdCard(final String identityId) {
        // An empty id is sent as is, which is how showIdCardDialog clears the number.
        ChangeIdentityIdRequest request = new ChangeIdentityIdRequest(
                new NetworkResponse2.RequestCallback<Void>() {

                    @Override
                    protected void onError(NetworkException exception) {
                        ToastUtils.showShortToast(SetProfileActivity.this, exception.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Void result) {
                        handleSuccess(result);
                    }

                    protected void handleSuccess(Void result) {
                        // The row shows the masked form; an empty or wrong-length id shows an
                        // empty string.
                        idCardItem.getSingleHolder().getRightTextView().setText(maskIdCard(identityId));

                        // The birthday is filled from the id only when it is 18 characters long
                        // and the birthday row is empty or shows the placeholder, so a birthday
                        // already set is never overwritten.
                        String shownBirthday = birthdayItem.getSingleHolder().getRightTextView().getText().toString();
                        if (!StringUtils2.isEmpty(identityId)
                                && identityId.length() == 18
                                && (StringUtils2.isEmpty(shownBirthday)
                                || shownBirthday.equals(CursorUtils.getString(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text)))) {
                            // 身份证第 7 到 14 位为出生日期 yyyyMMdd
                            String baseIdCard = identityId.substring(6, 14);
                            // The eight digits are split into year, month and day with their zero
                            // padding kept, e.g. "19900503" becomes "1990-05-03", and sent through
                            // updateBirthday as a separate request.
                            if (StringUtils2.isDateString(baseIdCard)) {
                                String year = baseIdCard.substring(0, 4);
                                String month = baseIdCard.substring(4, 6);
                                String day = baseIdCard.substring(6, baseIdCard.length());
                                updateBirthday(year + "-" + month + "-" + day);
                            }
                        }
                    }
                });
        request.setIdentityId(identityId);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    private String maskIdCard(String idCard) {
        // Keeps the first four and last four characters around ten asterisks, so an 18-character
        // id stays 18 characters long; any other length, or an empty one, returns an empty string.
        if (!StringUtils2.isEmpty(idCard) && idCard.length() == 18) {
            return idCard.substring(0, 4) + "**********" + idCard.substring(idCard.length() - 4, idCard.length());
        } else {
            return "";
        }
    }

    private void updatePositiveDate(final String hireDateString) {
        // Unlike updateHireDate there is no empty check, so the date is sent as given and shown in
        // the row on success.
        ChangePositiveDateRequest request = new ChangePositiveDateRequest(
                new NetworkResponse2.RequestCallback<Void>() {

                    @Override
                    protected void onError(NetworkException exception) {
                        ToastUtils.showShortToast(SetProfileActivity.this, exception.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Void result) {
                        handleSuccess(result);
                    }

                    protected void handleSuccess(Void result) {
                        positiveDateItem.getSingleHolder().getRightTextView().setText(hireDateString);
                    }
                });
        request.setPositiveDate(hireDateString);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);

    }


    private void showProgressDialog(String msg) {
        // One dialog is created lazily and reused; each call only replaces its message before
        // showing it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void logSettingOperation(String opt) {
        // Tracks the operation name under the userinfo_operate_key string as one field of the
        // "settings_me_open_set" event.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(getResources().getString(R.string.userinfo_operate_key), opt);
        TrackUtils.logEvent("settings_me_open_set", map);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code, including those that
        // would go to profilePresenter.
        if (resultCode != RESULT_OK) {
            return;
        }

        try {
            if (108 == requestCode) {
                if (resultCode != RESULT_OK || data == null)
                    return;
                data.getStringExtra("MobileBindPhoneNumber");
                return;
            }
            if (3 == requestCode) {
                String longName = data.getStringExtra("department_names");
                String shortName = data.getStringExtra("department_name");
                String id = data.getStringExtra("department_id");

                MoveOrgRequest2 request = new MoveOrgRequest2();
                request.setOpenId(CurrentUser.get().oId);
                // Each move request carries a fresh 16-character random nonce next to the open id
                // and eid.
                String nonce = DensityUtils.randomString(16);
                request.eid = CurrentUser.get().open_eid;
                request.nonce = nonce;

                request.longName = longName;
                request.orgId = id;

                NetRequestHelper.execute4(this, request, new EmptyBodyResponse(), new ResultCallback() {

                    @Override
                    public void onResult(Object result) {
                        handleResult((BaseResponse) result);
                    }

                    private void handleResult(BaseResponse response) {
                        if (isFinishing())
                            return;
                        // On an ok response the row is not set directly; loadDepartmentStatus is
                        // run again so the row reflects the move status the server reports.
                        if (response.isOk()) {
                            logSettingOperation(getResources().getString(R.string.userinfo_operate_dept));
                            SetProfileActivity.this.loadDepartmentStatus();
                        }
                    }
                });

                return;
            }
            if (4 == requestCode) {
                // Code 4 belongs to the contacts panel and is passed to it unchanged.
                contactsPanel.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if (5 == requestCode) {
                logSettingOperation(getResources().getString(R.string.userinfo_operate_jobtitle));
                // The new job title is written to the user object, both preference stores,
                // CurrentUser and the cached Person, so other screens reading any of them see the
                // change.
                String newJob = data.getStringExtra("jobname");
                user.jobTitle = newJob;
                UserPrefs.setJobTitle(newJob);

                CurrentUser.get().jobTitle = newJob;
                AppPrefs.getInstance().putString("xt_me_jobTitle", newJob);

                Person person = Cache.getPersonByWbId(CurrentUser.get().id);
                if (person != null) {
                    person.jobTitle = newJob;
                    Cache.updatePersonCache(person);
                }

                jobItem.getSingleHolder().setRightText(newJob);
                return;
            }
            //工作状态
            if (requestCode == workStatusRequestCode) {
                // Only redraws the text from CurrentUser; the value is not read from the result
                // intent.
                workStatusNewItem.getSingleHolder().setRightText(StringUtils2.isEmpty(CurrentUser.get().workStatus)
                        ? CursorUtils.getString(R.string.contact_workstatus_normal) : CurrentUser.get().workStatus);
                return;
            }

            profilePresenter.onActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            // Any exception while handling a result is logged and swallowed, so a failing branch
            // does not close the screen.
            Log.e("weibo", "ACT_StatusNew onActivityResult Exception", e);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The editable rows open their editor only when isAdmin is set or checkChangeAllowed
        // passes for that row's permission from permissionMap; the QR code, work status and role
        // info rows need no permission.
        switch (v.getId()) {
            case R.id.layout_set_department:
                // An empty department resets the related tip flag before the permission check
                // runs; the job row does the same for an empty title.
                if (StringUtils2.isEmpty(CurrentUser.get().department)) {
                    TeamSettings.setPersonNoJobBlueWeaveShown(false);
                }
                if (isAdmin || IntentHelper.checkChangeAllowed(this, PermissionUtils.canEditDepartment(permissionMap)))
                    openDepartmentSelect();

                break;
            case R.id.layout_set_job:
                if (StringUtils2.isEmpty(CurrentUser.get().jobTitle)) {
                    TeamSettings.setPersonNoPositionShown(false);
                }
                if (isAdmin || IntentHelper.checkChangeAllowed(this, PermissionUtils.canEditJobTitle(permissionMap)))
                    openJobEdit();
                break;
            case R.id.layout_user_birthday:
                if (isAdmin || IntentHelper.checkChangeAllowed(this, PermissionUtils.canEditBirthday(permissionMap)))
                    showBirthdayPicker(birthdayItem.getSingleHolder().getRightTextView());
                break;
            case R.id.layout_user_idcard_number:
                if (isAdmin || IntentHelper.checkChangeAllowed(this, PermissionUtils.canEditIdentityId(permissionMap)))
                    showIdCardDialog();
                break;
            case R.id.layout_user_qrcode:
                TrackUtils.reportWithKeyValue(getResources().getString(R.string.editcolleagueinfo_operate_key), getResources().getString(R.string.userinfo_operate_qrcode), "settings_me_open_set");
                intent.putExtra("intent_is_from_person_qrcode", true);
                intent.setClass(this, GroupQRCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_user_workstats_new:
                intent = new Intent();
                intent.setClass(this, PersonalWorkStatusActivity.class);
                startActivityForResult(intent, workStatusRequestCode);
                TeamSettings.setSettingProfileStatusRedCircle(false);
                break;
            case R.id.layout_set_team_name:
                if (isAdmin || IntentHelper.checkChangeAllowed(this, PermissionUtils.canEditTeamName(permissionMap)))
                    editTeamName();
                break;
            case R.id.layout_user_hiredate:
                if (isAdmin || IntentHelper.checkChangeAllowed(this, PermissionUtils.canEditHireDate(permissionMap)))
                    showHireDatePicker(hireDateItem.getSingleHolder().getRightTextView());
                break;
            case R.id.layout_user_positivedate:
                if (isAdmin || IntentHelper.checkChangeAllowed(this, PermissionUtils.canEditPositiveDate(permissionMap)))
                    showPositiveDatePicker(hireDateItem.getSingleHolder().getRightTextView());
                break;
            case R.id.layout_person_roleinfo:
                intent.setClass(this, SetMyJobActivity.class);
                // roleInfo is null until loadDetails has fetched the person, in which case a null
                // list is passed on.
                intent.putExtra("intent_roleinfo_data", (Serializable) roleInfo);
                intent.putExtra("intent_is_from_roleinfo", true);
                startActivity(intent);
                break;
            case R.id.layout_user_workstatus:
                // Offers four choices taken from string resources.
                AlertDialog.Builder alterDialog2 = new AlertDialog.Builder(this);
                String[] items2 = {CursorUtils.getString(R.string.outer), CursorUtils.getString(R.string.leave), CursorUtils.getString(R.string.travel), CursorUtils.getString(R.string.cancel_all_status)};
                alterDialog2.setTitle(CursorUtils.getString(R.string.setting_layout_user_workstatus_left_text)).setItems(items2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            default:
                                break;
                        }
                    }
                });
                alterDialog2.create().show();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // contactsPanel and profilePresenter are created before initViews and initData because
        // refreshJobTitle and loadUserProfile call profilePresenter straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        initTitleBar(this);
        contactsPanel = new ContactInfoEditor(this);
        profilePresenter = new UserInfoEditor(this, user, permissionMap, isAdmin);
        initViews();
        // Shows the cached department at once, before loadDepartmentStatus replaces it with the
        // server's move status.
        bindDepartmentAndPermissions(this);
        initData();
        bindClickListeners();
        loadDepartmentStatus();
        loadWorkStatus();
        // Runs after the presenter and views exist, since "avatar" and "username" call into
        // profilePresenter immediately.
        handleIntentScheme(getIntent());

        // Posting through the decor view defers the tip until the work of the current onCreate
        // call has finished, so it is not shown while the screen is still being set up.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(deptTipRunnable);
            }
        });
    }


    /**
     * Anchored to the birthday row's text view and skipped in personal space.
     */
    private Runnable deptTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (!UserPrefs.isPersonalSpace()) {
                TipPopupUtils.showTip(R.layout.edit_colleague_change_dept_tip, R.id.layout_add_deptmanager_dialog, birthdayItem.getSingleHolder().getRightTextView());
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Cancels the move-status and work-status tasks; the profile detail task keeps no id, and
        // its success path checks isFinishing instead.
        super.onDestroy();
        RequestManager.getInstance().getExecutor().cancelTask(statusRequestId, true);
        RequestManager.getInstance().getExecutor().cancelTask(workStatusRequestId, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

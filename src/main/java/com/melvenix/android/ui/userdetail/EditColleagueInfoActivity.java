/*
 * Lets an administrator or permitted user edit a colleague's record: name, gender, hidden phone
 * number, main department, job title, part-time jobs and team membership. The Person passed in the
 * launching Intent is shown in the form, and each edit sends its own request and, on success,
 * updates that Person, the person cache and the matching row. Every successful edit sets
 * dataChanged, so the back button returns the edited Person to the caller. Main-department moves
 * may be left pending; loadPersonState and the department result fill in status and the creator
 * fields, which openDepartmentSelect then reads. Part-time rows are drawn from
 * PartTimeJobPresenter callbacks.
 */
package com.melvenix.android.ui.userdetail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.EstablishLeaderActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.ui.userdetail.callback.PartTimeJobCallback;
import com.melvenix.android.ui.userdetail.callback.PartTimeJobListCallback;
import com.melvenix.android.ui.userdetail.presenter.PartTimeJobPresenter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.DeletePersonRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.GetMoveStatusReq;
import com.dornemex.eas.eclite.message.openserver.GetMoveStatusResp;
import com.dornemex.eas.eclite.message.openserver.HidePhoneRequest;
import com.dornemex.eas.eclite.message.openserver.MoveOrgRequest;
import com.dornemex.eas.eclite.message.openserver.ProcessStatusResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.group.JobInfo;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AllowPropertiesRequest;
import com.galvonex.request.ChangeNameByManageRequest;
import com.galvonex.request.SetGenderRequest2;
import com.galvonex.utils.permission.PermissionKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditColleagueInfoActivity extends SwipeBackActivity implements View.OnClickListener, PartTimeJobCallback, PartTimeJobListCallback {
    /**
     * The three labels are looked up once, when the class loads, and serve as both the gender
     * picker items and the values compared against the tapped item.
     */
    private static final String MAN_LABEL = CursorUtils.getStringById(R.string.man);
    private static final String FEMALE_LABEL = CursorUtils.getStringById(R.string.edit_colleague_info_female);
    private static final String DEPT_MANAGER_LABEL = CursorUtils.getStringById(R.string.edit_colleague_info_1);
    private LinearLayout userLayout;
    private LinearLayout genderLayout;
    private LinearLayout departmentLayout;
    private LinearLayout jobLayout;
    private RelativeLayout deleteLayout;// 删除该用户
    private TextView nameView;
    private TextView genderView;
    private TextView departmentView;
    private TextView jobView;
    private SwitchCompat hidePhoneSwitch;
    /**
     * Replaced in readIntentData by the Person from the Intent, so the empty instance here only
     * matters if that extra is missing.
     */
    private Person personDetail = new Person();
    private LinearLayout leaderLayout; // 隶属关系
    // gender常量
    private final int GENDER_MALE = 1;
    /**
     * Gender codes sent to the server and stored in Person.gender; initView reads the same 1 and
     * 2, and any other value shows the placeholder text.
     */
    private final int GENDER_FEMALE = 2;
    /**
     * Holds the name the user last confirmed in the edit dialog; submitName's success handler
     * copies this field, not its parameter, into the Person and the view.
     */
    protected String editedName = "";
    private ProgressDialog mProgressDialog = null;
    private ListDialog listDialog = null;
    private String departmentOrgId;
    private PartTimeJobPresenter presenter;
    private List<JobInfo> orgInfoList;
    private LinearLayout partTimeContainer;
    private TextView addPartTimeView;
    private View divider;
    /**
     * Move state from GetMoveStatusResp or from a MoveOrgRequest whose process is 1; the value 1
     * makes openDepartmentSelect show a notice instead of the department picker for non-admins.
     */
    private int status;
    private String transferDeptName;
    /**
     * Starts as an empty string so the equals call in openDepartmentSelect has a non-null argument
     * before any move state is known.
     */
    private String creatorId = "";
    private String creatorName;
    private String creatorDeptName;
    /**
     * Request codes for startActivityForResult; each must stay distinct because onActivityResult
     * branches on them.
     */
    private final int REQUEST_DEPARTMENT = 1;
    private final int REQUEST_JOB = 10;
    private final int REQUEST_PART_TIME = 11;
    private final int REQUEST_PART_TIME_JOB = 12;
    private final int REQUEST_PART_TIME_DEPT = 13;
    /**
     * Read by the part-time department and job result branches, which act only when it is
     * non-null.
     */
    private JobInfo selectedOrgInfo;
    private TextView selectedJobView;
    /**
     * Filled asynchronously by loadPermissions for non-admins; permission checks in onClick run
     * against whatever entries have arrived when the row is tapped.
     */
    private Map<String, Boolean> perMap;
    private boolean isAdmin;
    private ActionPopupWindow tipPopup;
    /**
     * Set by every successful edit and by returning part-time results; the back button only sends
     * RESULT_OK with the Person when this is true.
     */
    private boolean dataChanged = false;
    private Handler handler = new Handler();
    /**
     * Posted once from onCreate so the one-time department tip is shown after the window's views
     * are attached, since showAsDropDown needs an anchor in a window.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            showDeptTip();
        }
    };

    /**
     * Must run before initView and initPresenter, which both read personDetail, departmentOrgId
     * and orgInfoList taken from the Intent here.
     */
    private void readIntentData() {
        perMap = new ArrayMap<>();
        Intent intent = getIntent();
        personDetail = (Person) intent.getSerializableExtra("Colleague_Info_PersonDetail");
        departmentOrgId = intent.getStringExtra("Colleague_info_person_orgId");
        orgInfoList = (List<JobInfo>) intent.getSerializableExtra("Colleague_info_person_orgInfo");

        // Admins skip the permission request entirely; onClick lets isAdmin bypass every
        // checkChangeAllowed call.
        isAdmin = CurrentUser.get().isAdmin();
        if (!isAdmin) {
            loadPermissions();
        }
    }

    /**
     * Guards against a dialog that was never created or is already closed, so the success and
     * error paths can both call it unconditionally.
     */
    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Hands the presenter the part-time list from the Intent and registers this activity for both
     * list and item callbacks; onCreate on the presenter is what later leads to onJobsLoaded.
     */
    private void initPresenter() {
        presenter = new PartTimeJobPresenter(this, orgInfoList);
        presenter.setPersonId(personDetail.id);
        presenter.setListCallback(this);
        presenter.setItemCallback(this);
        presenter.onCreate();
    }

    private View inflatePartTimeView() {
        return LayoutInflater.from(this).inflate(R.layout.colleague_parttimejob_bottom, null);
    }

    /**
     * A pending move (status 1) blocks non-admins from picking a new department; they get a notice
     * built from the creator fields set by loadPersonState or by the last move result.
     */
    private void openDepartmentSelect() {
        if (status == 1 && !CurrentUser.get().isAdmin()) {
            // The notice differs by viewer: anyone other than the move's creator gets a message
            // with the creator's department and the target department, while the creator also sees
            // the person's name in it.
            if (!CurrentUser.get().id.equals(creatorId)) {
                //除当前操作人外的其他人
                DialogUtils.showDialog(this, null, creatorName + CursorUtils.getFormattedString(R.string.edit_colleague_info_6, creatorDeptName, transferDeptName), CursorUtils.getStringById(R.string.btn_dialog_ok),
                        null);
            } else {
                //当前操作人
                if (personDetail != null) {
                    DialogUtils.showDialog(this, null, creatorName + CursorUtils.getFormattedString(R.string.edit_colleague_info_6, personDetail.name, creatorDeptName, transferDeptName),
                            CursorUtils.getStringById(R.string.btn_dialog_ok), null);
                }
            }
        } else {
            // With no pending move, or for an admin, the department picker opens with the current
            // department text and org id so it can mark the current choice.
            Intent intent = new Intent(this, DepartmentSelectActivity.class);
            intent.putExtra("intent_isfrom_edit_colleague", true);
            intent.putExtra("extra_from", 25);
            intent.putExtra("extra_department", departmentView.getText().toString());
            intent.putExtra("intent_edit_person_orgid", departmentOrgId);
            // The chosen department comes back in onActivityResult under REQUEST_DEPARTMENT, where
            // the move request is sent.
            startActivityForResult(intent, REQUEST_DEPARTMENT);
        }
    }

    /**
     * Opens the job editor in manager mode with the current job text; the new title comes back as
     * JOBNAME under REQUEST_JOB.
     */
    private void openJobSetting() {
        Intent intent = new Intent(EditColleagueInfoActivity.this, SetMyJobActivity.class);
        intent.putExtra("FromManager", true);
        intent.putExtra("extra_setjob", jobView.getText().toString());
        intent.putExtra("PersonId", personDetail.id);
        startActivityForResult(intent, REQUEST_JOB);
    }

    /**
     * Runs only for non-admins; on success the returned map is merged into perMap, and on failure
     * only a network-error toast is shown, leaving perMap as it was.
     */
    private void loadPermissions() {
        AllowPropertiesRequest request = new AllowPropertiesRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                ToastUtils.showShortToast(EditColleagueInfoActivity.this, CursorUtils.getStringById(R.string.network_error));
            }

            protected void updatePermissions(Map<String, Boolean> permissions) {
                perMap.putAll(permissions);
            }

            @Override protected void onSuccess(Object o) {
                updatePermissions((Map<String, Boolean>) o);
            }
        });
        // Sent asynchronously, so a tap that comes before the response finds perMap still empty.
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * The six row layouts share this activity's onClick, which dispatches by view id; the switch
     * gets its own listener because it fires a request directly.
     */
    private void bindClickListeners() {
        userLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        leaderLayout.setOnClickListener(this);
        // The switch has already toggled its checked state by the time this listener runs, so
        // submitHidePhone reads the new value as the desired setting.
        hidePhoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOperation(getResources().getString(R.string.editcolleagueinfo_operate_hide_phone));
                submitHidePhone();
            }
        });
    }

    /**
     * Sends the new hide-phone flag and keeps the switch in step with the server's answer; the
     * progress dialog stays up until the callback runs.
     */
    private void submitHidePhone() {
        // Captured as final before the request so the callback can restore the opposite state if
        // the server refuses.
        final boolean hidePhone = hidePhoneSwitch.isChecked();
        showProgress(CursorUtils.getStringById(R.string.edit_colleague_info_3));
        HidePhoneRequest request = new HidePhoneRequest();
        request.token = AppPrefs.getInstance().getOpenToken();
        request.personId = personDetail.id;
        // The server takes the flag as a string: "1" hides the number, "0" shows it.
        request.flag = hidePhone ? "1" : "0";
        NetRequestHelper.execute2(request, new EmptyResponse2(), new ResultCallback() {
            @Override public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isOk()) {
                    // Re-applies the requested state on success; dataChanged makes the back button
                    // report the change.
                    hidePhoneSwitch.setChecked(hidePhone);
                    dataChanged = true;
                } else {
                    /** 设置失败，需要还原状态 */
                    hidePhoneSwitch.setChecked(!hidePhone);
                    // A blank server error falls back to the generic request_server_error text so
                    // the toast is never empty.
                    String serverErrorMsg = response.getError();
                    String errorMessage = StringUtils2.isNullOrBlank(serverErrorMsg) ? CursorUtils.getStringById(R.string.request_server_error) : serverErrorMsg;
                    ToastUtils.showShortToast(EditColleagueInfoActivity.this, errorMessage);
                }
                // Runs after both branches, so the progress dialog closes whether the request
                // succeeded or failed.
                dismissProgress();
            }
        });

    }

    /**
     * Seeds the dialog with the trimmed current name; the cancel button only hides the keyboard.
     */
    private void showNameEditDialog() {
        editedName = nameView.getText().toString().trim();
        DialogUtils.showNoticeDialog(this, CursorUtils.getStringById(R.string.edit_colleague_info_4), "", editedName, CursorUtils.getStringById(R.string.btn_dialog_cancel),
                new DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        ActivityUtils.hideKeyboard(EditColleagueInfoActivity.this);
                    }
                }, CursorUtils.getStringById(R.string.btn_dialog_ok), new DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        // The confirm button's tag carries the text typed into the dialog, which
                        // becomes the candidate new name.
                        editedName = (String) view.getTag();
                        ActivityUtils.hideKeyboard(EditColleagueInfoActivity.this);
                        // A blank entry shows an error dialog instead of sending a request.
                        if (DensityUtils.isBlank(editedName)) {
                            showNameEmptyError();
                        } else {
                            String oldName = nameView.getText().toString();
                            // Comparing with the current label skips the request when the name is
                            // unchanged, for example confirming "Alice" while the row already
                            // shows "Alice".
                            if (!oldName.equals(editedName)) {
                                submitName(editedName);
                            }
                        }
                    }
                }, false);
    }

    private void showNameEmptyError() {
        DialogUtils.showDialog(this, null, CursorUtils.getStringById(R.string.edit_colleague_info_5), CursorUtils.getStringById(R.string.btn_dialog_ok), null);
    }

    /**
     * The ListDialog is created on first use and reused afterwards; the option list is rebuilt on
     * each call.
     */
    private void showGenderDialog() {
        if (listDialog == null) {
            listDialog = new ListDialog(this);
        }

        // Item order decides the index passed to onItemClick2: 0 is MAN_LABEL, 1 FEMALE_LABEL, 2
        // DEPT_MANAGER_LABEL.
        final ArrayList<String> options = new ArrayList<>();
        options.add(MAN_LABEL);
        options.add(FEMALE_LABEL);
        options.add(DEPT_MANAGER_LABEL);

        listDialog.showItems(options, new ListDialog.ItemClickListener2() {
            @Override
            public void onItemClick2(int item) {
                // The tapped label is matched back to a code: MAN_LABEL sends 1, FEMALE_LABEL
                // sends 2, and DEPT_MANAGER_LABEL sends 0.
                int payload = 0;
                String selected = options.get(item);
                if (MAN_LABEL.equals(selected)) {
                    payload = GENDER_MALE;
                } else if (FEMALE_LABEL.equals(selected)) {
                    payload = GENDER_FEMALE;
                } else if (DEPT_MANAGER_LABEL.equals(selected)) {
                    payload = 0;
                }
                submitGender(payload);
            }
        });
    }

    /**
     * Removes the person from the team and, on success, saves the updated Person locally and
     * closes with RESULT_OK.
     */
    private void quitTeam() {
        LoadingDialogHelper.getInstance().showDialog(EditColleagueInfoActivity.this, CursorUtils.getStringById(R.string.edit_colleague_info_2));
        String personId = personDetail.id;
        DeletePersonRequest deleteReq = new DeletePersonRequest();
        deleteReq.personId = personId;
        deleteReq.token = AppPrefs.getInstance().getOpenToken();
        NetRequestHelper.execute4(EditColleagueInfoActivity.this, deleteReq, new EmptyResponse2(), new ResultCallback() {

            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                // The callback checks isSuccess here, while other callbacks in this class check
                // isOk.
                if (response.isSuccess()) {
                    int status = personDetail.status;
                    // Clears every status bit except the bit with value 2; for example a status of
                    // 3 becomes 2 and a status of 1 becomes 0.
                    status &= 2;
                    personDetail.status = status;
                    // Saving before finishing keeps the stored person in step with the Person
                    // returned to the caller.
                    PersonDataHelper.getInstance().saveOne(personDetail);
                    LoadingDialogHelper.getInstance().dismissDialog();
                    ToastUtils.showShortToast(EditColleagueInfoActivity.this, getString(R.string.toast_34));
                    Intent data = new Intent();
                    data.putExtra("intent_persondetail_change", true);
                    data.putExtra("intent_persondetail_result", personDetail);
                    // The extras match those sent by the back button, so the
                    // caller handles both paths alike.
                    EditColleagueInfoActivity.this.setResult(RESULT_OK, data);
                    EditColleagueInfoActivity.this.finish();
                } else {
                    // On failure only the loading dialog closes; no toast is shown and the
                    // activity stays open.
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
            }
        });
        // Runs as soon as execute4 returns, closing the loading dialog if it is still showing at
        // that point.
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissDialog();
        }
    }

    /**
     * Asks the server whether the person has a pending department move; the department row stays
     * disabled from initView until this succeeds.
     */
    private void loadPersonState() {
        // Without a person id no request is sent, so the department row is never enabled.
        if (personDetail == null || StringUtils.isEmpty(personDetail.id)) {
            return;
        }

        GetMoveStatusReq req = new GetMoveStatusReq();
        req.personId = personDetail.id;
        NetRequestHelper.execute2(req, new GetMoveStatusResp(), new ResultCallback() {
            @Override public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isSuccess()) {
                    GetMoveStatusResp resp = (GetMoveStatusResp) response;
                    // Status 1 marks a pending move: the department text becomes the target name
                    // plus the moving suffix in colour fc5, and the creator fields are filled for
                    // openDepartmentSelect.
                    if (resp != null && resp.status == 1) {
                        departmentView.setText(resp.toDepartName + CursorUtils.getStringById(R.string.moving));
                        departmentView.setTextColor(getResources().getColor(R.color.fc5));
                        if (!StringUtils.isEmpty(resp.toDepartName)) {
                            transferDeptName = resp.toDepartName;
                        }
                        if (!StringUtils.isEmpty(resp.createPersonName)) {
                            creatorName = resp.createPersonName;
                        }
                        if (!StringUtils.isEmpty(resp.fromDepartName)) {
                            creatorDeptName = resp.fromDepartName;
                        } else {
                            // A missing source department name falls back to the
                            // edit_colleague_info_9 text so the notice still reads fully.
                            creatorDeptName = CursorUtils.getStringById(R.string.edit_colleague_info_9);
                        }
                        if (!StringUtils.isEmpty(resp.createPersonId)) {
                            creatorId = resp.createPersonId;
                        }
                    }
                    // Any successful response, whatever its status, sets status and enables the
                    // department row.
                    status = resp.status;
                    departmentLayout.setEnabled(true);
                } else {
                    String serverErrorMsg = response.getError();
                    String errorMessage = StringUtils2.isNullOrBlank(serverErrorMsg) ? CursorUtils.getStringById(R.string.request_server_error) : serverErrorMsg;
                    ToastUtils.showShortToast(EditColleagueInfoActivity.this, errorMessage);
                }
            }
        });
    }

    /**
     * Shown at most once: the setting is cleared before the popup is built, so later launches skip
     * it.
     */
    private void showDeptTip() {
        if (AppSettings.isEditColleagueChangeTip()) {
            AppSettings.setEditColleagueChangeTip(false);

            // Each call builds a new popup and stores it in tipPopup, replacing any earlier popup
            // that showPartTimeTip may have created.
            createTipPopup(R.layout.edit_colleague_change_dept_tip, R.id.layout_add_deptmanager_dialog);
            if (!tipPopup.isShowing()) {
                tipPopup.showAsDropDown(departmentView, 0, 0);
            }
        }
    }

    /**
     * Points a one-time tip at the "add part-time job" text; it needs an anchor from
     * renderPartTimeJobs or addEmptyPartTimeView, so it does nothing before the part-time rows
     * exist.
     */
    private void showPartTimeTip() {
        if (addPartTimeView == null || !TeamSettings.isLeadPartTimeJobTipShown()) {
            return;
        }
        // Cleared before showing, as in showDeptTip, so the tip appears once.
        TeamSettings.setLeadPartTimeJobTipShown(false);
        createTipPopup(R.layout.add_parttimejob_tip, R.id.layout_add_parttimejob_dialog);
        tipPopup.getTextView().setText(CursorUtils.getStringById(R.string.set_department_member_eable) + CursorUtils.getStringById(R.string.part_time_departments_and_positions));
        if (!tipPopup.isShowing()) {
            tipPopup.showAsDropDown(addPartTimeView, 0, 0);
        }
    }

    /**
     * Used when the presenter reports no part-time jobs: adds one row with only the add button
     * visible and makes its text the tip anchor.
     */
    private void addEmptyPartTimeView() {
        View view = inflatePartTimeView();
        if (null == view) {
            return;
        }
        LinearLayout layout_add_partTimeJob = (LinearLayout) view.findViewById(R.id.ll_add_partTimeJob);
        LinearLayout partTimeJobLayout = (LinearLayout) view.findViewById(R.id.ll_parttimejob_root);
        addPartTimeView = (TextView) view.findViewById(R.id.tv_addparttimejob_and_dept);
        layout_add_partTimeJob.setVisibility(View.VISIBLE);
        partTimeJobLayout.setVisibility(View.GONE);
        partTimeContainer.addView(view);

        // Like the other editable rows, the add button first lets IntentHelper show its dialog;
        // the add screen opens only when it returns false.
        layout_add_partTimeJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOperation(getResources().getString(R.string.editcolleagueinfo_operate_addparttimejob));
                boolean showDialog = IntentHelper.showDialogIfNotSupported(EditColleagueInfoActivity.this);
                if (!showDialog) {
                    openAddPartTimeJob(personDetail);
                }
            }
        });

    }

    /**
     * Non-focusable with a transparent background so the tip floats over the form without taking
     * input focus from it.
     */
    private void createTipPopup(int contentLayoutId, int bodyResId) {
        tipPopup = new ActionPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.adminlocation_popupwindow_anim,
                contentLayoutId, bodyResId);
        tipPopup.setFocusable(false);
        tipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
    }

    /**
     * Adds one inflated row per job; an empty name or title shows the edit_colleague_info_1
     * placeholder.
     */
    private void renderPartTimeJobs(List<JobInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            JobInfo jobInfo = list.get(i);
            View view = inflatePartTimeView();
            // If inflation gives no view, the loop stops and later jobs are not drawn.
            if (null == view) {
                break;
            }
            LinearLayout partTimeJobLayout = (LinearLayout) view.findViewById(R.id.ll_parttimejob_root);
            TextView tv_parttimejob_dept = (TextView) view.findViewById(R.id.tv_parttimejob_dept);
            TextView tv_parttimejob_job = (TextView) view.findViewById(R.id.tv_parttimejob_job);
            LinearLayout layout_parttimejob_dept = (LinearLayout) view.findViewById(R.id.layout_parttimejob_dept);
            TextView tv_addparttimejob_and_dept = (TextView) view.findViewById(R.id.tv_addparttimejob_and_dept);
            LinearLayout layout_parttimejob_job = (LinearLayout) view.findViewById(R.id.layout_parttimejob_job);

            tv_parttimejob_dept.setText(StringUtils.isEmpty(jobInfo.orgName) ? CursorUtils.getStringById(R.string.edit_colleague_info_1) : jobInfo.orgName);
            tv_parttimejob_job.setText(StringUtils.isEmpty(jobInfo.jobTitle) ? CursorUtils.getStringById(R.string.edit_colleague_info_1) : jobInfo.jobTitle);
            LinearLayout layout_add_partTimeJob = (LinearLayout) view.findViewById(R.id.ll_add_partTimeJob);
            View line_ll_add_partTimeJob = view.findViewById(R.id.line_ll_add_partTimeJob);
            partTimeJobLayout.setVisibility(View.VISIBLE);

            // Only the last row shows the add button and its separator, and its text becomes
            // addPartTimeView; with three jobs, rows 0 and 1 hide them and row 2 shows them.
            if (i == list.size() - 1) {
                line_ll_add_partTimeJob.setVisibility(View.VISIBLE);
                addPartTimeView = tv_addparttimejob_and_dept;
                layout_add_partTimeJob.setVisibility(View.VISIBLE);

                layout_add_partTimeJob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean flag = IntentHelper.showDialogIfNotSupported(EditColleagueInfoActivity.this);
                        if (!flag) {
                            openAddPartTimeJob(personDetail);
                        }
                    }
                });
            } else {
                line_ll_add_partTimeJob.setVisibility(View.GONE);
                layout_add_partTimeJob.setVisibility(View.GONE);
            }

            layout_parttimejob_dept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            layout_parttimejob_job.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Rows are appended in list order; onJobsLoaded clears the container first so a second
            // callback does not duplicate them.
            partTimeContainer.addView(view);
        }
    }

    /**
     * One ProgressDialog is created lazily and reused, with only its message changed per request;
     * touches outside it do not dismiss it.
     */
    private void showProgress(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * Updates the cached Person found by this person's id, if one exists, then the job label, and
     * marks the data changed.
     */
    private void updateJobTitle(String newJob) {
        Person person = Cache.getPersonByWbId(personDetail.id);
        if (person != null) {
            person.jobTitle = newJob;
            Cache.updatePersonCache(person);
        }
        jobView.setText(newJob);
        dataChanged = true;
    }

    /**
     * Sends one analytics event per tap, with the operation name under a single key.
     */
    private void logOperation(String operation) {
        HashMap<String, String> map = new HashMap<>();
        map.put(getResources().getString(R.string.editcolleagueinfo_operate_key), operation);
        TrackUtils.logEvent("contact_memcard_manage", map);
    }

    /**
     * Binds views and fills them from personDetail; must run after readIntentData and before
     * bindClickListeners, which uses these fields.
     */
    private void initView() {
        userLayout = (LinearLayout) findViewById(R.id.layout_user);
        genderLayout = (LinearLayout) findViewById(R.id.layout_user_gender);
        departmentLayout = (LinearLayout) findViewById(R.id.layout_set_department);
        // Disabled until loadPersonState has fetched the move status, so openDepartmentSelect
        // never runs with an unknown status.
        departmentLayout.setEnabled(false);
        jobLayout = (LinearLayout) findViewById(R.id.layout_set_job);
        nameView = (TextView) findViewById(R.id.tv_username1);
        genderView = (TextView) findViewById(R.id.tv_gender);
        departmentView = (TextView) findViewById(R.id.tv_department);
        jobView = (TextView) findViewById(R.id.tv_jobpost);
        hidePhoneSwitch = (SwitchCompat) findViewById(R.id.switch_close_phone);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete_colleague);
        partTimeContainer = (LinearLayout) findViewById(R.id.ll_parttime_contain);
        divider = findViewById(R.id.view_divider_name);
        leaderLayout = (LinearLayout) findViewById(R.id.layout_assign_parent);
        if (personDetail != null) {
            // Only the value 1 turns the switch on; any other value leaves it off.
            hidePhoneSwitch.setChecked(personDetail.isHidePhone == 1 ? true : false);
            if (StringUtils.isBlank(personDetail.name)) {
                nameView.setText(R.string.edit_colleague_info_1);
            } else {
                nameView.setText(personDetail.name.toString());
            }
            if (personDetail.gender == 1) {
                genderView.setText(R.string.edit_colleague_info_male);
            } else if (personDetail.gender == 2) {
                genderView.setText(R.string.edit_colleague_info_female);
            } else {
                genderView.setText(R.string.edit_colleague_info_1);
            }
            // The literal text "null" is treated like a blank department and shows the
            // placeholder; job title below follows the same rule.
            if (StringUtils.isBlank(personDetail.department) || personDetail.department.equals("null")) {
                departmentView.setText(R.string.edit_colleague_info_1);
            } else {
                departmentView.setText(personDetail.department.toString());
            }
            if (StringUtils.isBlank(personDetail.jobTitle) || personDetail.jobTitle.equals("null")) {
                jobView.setText(R.string.edit_colleague_info_1);
            } else {
                jobView.setText(personDetail.jobTitle.toString());
            }
        }
        // These three views are forced visible whatever the layout file's defaults are.
        divider.setVisibility(View.VISIBLE);
        genderLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
    }

    // 打开添加兼职界面
    private void openAddPartTimeJob(Person person) {
        // Reports the open to analytics before the null check, so the event is logged even when no
        // screen opens.
        TrackUtils.reportWithLabel("contact_memcard_pluralism", getResources().getString(R.string.parttimejob_open));
        if (person != null) {
            Intent intent = new Intent();
            intent.setClass(this, AddColleaguePartTimeJobActivity.class);
            intent.putExtra("add_parttime_job_personid", person.id);
            startActivityForResult(intent, REQUEST_PART_TIME);
        }
    }

    /**
     * Presenter callback that writes a job's department name into the given view, using the
     * placeholder text when the name is empty.
     */
    @Override public void onJobAdded(TextView view, JobInfo info) {
        if (view != null && info != null) {
            view.setText(StringUtils.isEmpty(info.orgName) ? CursorUtils.getStringById(R.string.edit_colleague_info_1) : info.orgName);
        }
    }

    /**
     * Same as onJobAdded but for the job title.
     */
    @Override public void onJobSet(TextView view, JobInfo info) {
        if (view != null && info != null) {
            view.setText(StringUtils.isEmpty(info.jobTitle) ? CursorUtils.getStringById(R.string.edit_colleague_info_1) : info.jobTitle);
        }
    }

    /**
     * Redraws every part-time row from the presenter's list; a null or empty list leaves one row
     * with only the add button.
     */
    @Override public void onJobsLoaded(List<JobInfo> holder) {
        if (partTimeContainer != null) {
            partTimeContainer.removeAllViews();
        }
        if (holder != null && holder.size() > 0) {
            renderPartTimeJobs(holder);
        } else {
            addEmptyPartTimeView();
        }
    }

    /**
     * The back button returns RESULT_OK with the Person only when something was saved; otherwise
     * it just finishes, with no result set here.
     */
    @Override protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setBtnStyleDark(true);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle(R.string.edit_colleague_info_8);

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataChanged) {
                    Intent data = new Intent();
                    data.putExtra("intent_persondetail_change", true);
                    data.putExtra("intent_persondetail_result", personDetail);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }

    /**
     * Sends the gender code from showGenderDialog and, on success, updates the Person, the cache
     * and the label.
     */
    public void submitGender(final int gender) {
        showProgress(CursorUtils.getStringById(R.string.edit_colleague_info_13));
        final SetGenderRequest2 request = new SetGenderRequest2(new NetworkResponse2.RequestCallback() {
            // Reports the request as canceled once the activity is finishing.
            @Override protected boolean isCanceled() {
                return isFinishing();
            }

            // A blank error message falls back to the generic request_server_error text.
            @Override protected void onError(NetworkException exception) {
                String serverError = exception.getErrorMessage();
                String errorMessage = StringUtils2.isNullOrBlank(serverError) ? CursorUtils.getStringById(R.string.request_server_error) : serverError;
                ToastUtils.showShortToast(EditColleagueInfoActivity.this, errorMessage);
                dismissProgress();
            }

            protected void handleSuccess(Void result) {
                personDetail.gender = gender;
                Cache.updatePersonCache(personDetail);
                // Maps the code back to a label: 0 gives DEPT_MANAGER_LABEL, 1 gives MAN_LABEL,
                // and any other value gives FEMALE_LABEL.
                genderView.setText(gender == 0 ? DEPT_MANAGER_LABEL : gender == GENDER_MALE ? MAN_LABEL : FEMALE_LABEL);
                dataChanged = true;
                dismissProgress();
            }

            @Override protected void onSuccess(Object o) {
                handleSuccess((Void) o);
            }
        });
        request.setToken(AppPrefs.getInstance().getOpenToken());
        request.setPersonId(personDetail.id);
        request.setGender(gender);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Sends the new name with the open token and person id; on error it closes the progress dialog
     * and shows the exception's message.
     */
    public void submitName(final String name) {
        showProgress(CursorUtils.getStringById(R.string.edit_colleague_info_3));
        ChangeNameByManageRequest request = new ChangeNameByManageRequest(AppPrefs.getInstance().getOpenToken(), personDetail.id, name,
                new NetworkResponse2.RequestCallback() {
                    @Override protected void onError(NetworkException exception) {
                        dismissProgress();
                        ToastUtils.showShortToast(EditColleagueInfoActivity.this, exception.getErrorMessage());
                    }

                    protected void handleSuccess(Void result) {
                        dismissProgress();
                        // Uses the editedName field, which holds the same text as name when this
                        // is called from the name dialog.
                        personDetail.name = editedName;
                        Cache.updatePersonCache(personDetail);
                        nameView.setText(editedName);
                        dataChanged = true;
                    }

                    @Override protected void onSuccess(Object o) {
                        handleSuccess((Void) o);
                    }
                });
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Handles every screen started for a result; each branch acts only on RESULT_OK with data,
     * except the department branch, which still offers the part-time tip on cancel.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (REQUEST_DEPARTMENT == requestCode) {
            if (resultCode == RESULT_OK && data != null) {
                data.getStringExtra("department_names");
                final String dept_name = data.getStringExtra("department_name");
                final String dept_id = data.getStringExtra("department_id");

                // Moving the person's main department is a server request; the view only changes
                // once the response arrives.
                MoveOrgRequest request = new MoveOrgRequest();
                request.personId = personDetail.id;
                request.orgId = dept_id;
                request.token = AppPrefs.getInstance().getOpenToken();
                NetRequestHelper.execute4(EditColleagueInfoActivity.this, request, new ProcessStatusResponse(), new ResultCallback() {

                    @Override
                    public void onResult(Object result) {
                        handleResponse((BaseResponse) result);
                    }

                    public void handleResponse(BaseResponse response) {
                        // Stops if the activity is finishing or the server refused, leaving the
                        // department row unchanged.
                        if (isFinishing() || !response.isOk()) {
                            return;
                        }
                        ProcessStatusResponse lastResponse = (ProcessStatusResponse) response;
                        // Process 1 means the move became pending rather than done: this user is
                        // recorded as the creator, status becomes 1, and later taps on the row
                        // show the pending notice to non-admins.
                        if (lastResponse != null && lastResponse.process == 1) {
                            // The source department for the notice is the current label, or the
                            // edit_colleague_info_9 text when the label is the placeholder.
                            creatorDeptName = departmentView.getText().toString().equals(CursorUtils.getStringById(R.string.edit_colleague_info_1)) ? CursorUtils.getStringById(R.string.edit_colleague_info_9)
                                    : departmentView.getText().toString();
                            status = 1;
                            transferDeptName = dept_name;
                            creatorName = CurrentUser.get().name;
                            creatorId = CurrentUser.get().id;
                            // Example: choosing "Sales" shows "Sales(+", then the
                            // edit_colleague_info_10 text, then "+)" in colour fc5.
                            departmentView.setText(dept_name + "(+" + CursorUtils.getStringById(R.string.edit_colleague_info_10) + "+)");
                            departmentView.setTextColor(getResources().getColor(R.color.fc5));
                        } else {
                            // For an immediate move, the label, Person, cache and stored org id
                            // are updated; an empty new id keeps the old departmentOrgId.
                            departmentView.setText(dept_name);
                            departmentView.setTextColor(getResources().getColor(R.color.fc2));
                            personDetail.department = dept_name;
                            Cache.updatePersonCache(personDetail);
                            if (!StringUtils.isEmpty(dept_id)) {
                                departmentOrgId = dept_id;
                            }
                            ToastUtils.showShortToast(EditColleagueInfoActivity.this, getString(R.string.toast_35));
                        }
                        // Both outcomes count as a change and then try the one-time part-time tip.
                        dataChanged = true;
                        showPartTimeTip();
                    }
                });
            } else {
                // Even when the picker is cancelled, returning still gives the part-time tip its
                // chance to show.
                showPartTimeTip();
            }
        } else if (requestCode == REQUEST_JOB) {
            if (resultCode == RESULT_OK && data != null) {
                // The new title arrives under the JOBNAME extra.
                updateJobTitle(data.getStringExtra("JOBNAME"));
            }
        } else if (requestCode == REQUEST_PART_TIME) {
            // The new part-time job is added to the shared list and the result is also passed to
            // the presenter, which handles its own update.
            if (data != null && resultCode == RESULT_OK) {
                dataChanged = true;
                JobInfo info = (JobInfo) data.getSerializableExtra("select_parttimejob_result");
                if (info != null) {
                    if (orgInfoList != null) {
                        orgInfoList.add(info);
                    }
                }
                // Called even when the result carries no JobInfo, so the presenter always sees the
                // returned data.
                presenter.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_PART_TIME_DEPT) {
            if (data != null && resultCode == RESULT_OK) {
                // Department changes pass 2 to presenter.submit with the new department and the
                // selected job's title; the job branch below passes 1 with the new title and the
                // existing department.
                if (selectedOrgInfo != null) {
                    dataChanged = true;
                    String orgName = data.getStringExtra("department_name");
                    String orgId = data.getStringExtra("department_id");
                    String jobName = selectedOrgInfo.jobTitle;
                    presenter.submit(selectedJobView, jobName, orgId, orgName, 2);
                }
            }
        } else if (requestCode == REQUEST_PART_TIME_JOB) {
            if (data != null && resultCode == RESULT_OK) {
                if (selectedOrgInfo != null) {
                    dataChanged = true;
                    String jobName = data.getStringExtra("intent_job_result");
                    String orgName = selectedOrgInfo.orgName;
                    String orgId = selectedOrgInfo.orgId;
                    presenter.submit(selectedJobView, jobName, orgId, orgName, 1);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every editable row logs the tap, lets IntentHelper show its dialog and stop the edit,
        // then requires admin rights or the matching permission from perMap.
        switch (view.getId()) {
            case R.id.layout_user:
                logOperation(getResources().getString(R.string.editcolleagueinfo_operate_name));
                boolean showDialog = IntentHelper.showDialogIfNotSupported(EditColleagueInfoActivity.this);
                if (!showDialog
                        && (isAdmin || IntentHelper.checkChangeAllowed(EditColleagueInfoActivity.this, PermissionKeys.isNameEditable(perMap)))) {
                    showNameEditDialog();
                }

                break;

            case R.id.layout_user_gender:
                logOperation(getResources().getString(R.string.editcolleagueinfo_operate_gender));
                boolean flag = IntentHelper.showDialogIfNotSupported(EditColleagueInfoActivity.this);
                if (!flag
                        && (isAdmin || IntentHelper.checkChangeAllowed(EditColleagueInfoActivity.this, PermissionKeys.isGenderEditable(perMap)))) {
                    showGenderDialog();
                }
                break;

            case R.id.layout_set_department:
                logOperation(getResources().getString(R.string.editcolleagueinfo_operate_dept));
                boolean show = IntentHelper.showDialogIfNotSupported(EditColleagueInfoActivity.this);
                if (!show && (isAdmin || IntentHelper.checkChangeAllowed(EditColleagueInfoActivity.this, PermissionKeys.isDeptEditable(perMap)))) {
                    openDepartmentSelect();
                }
                break;

            case R.id.layout_set_job:
                logOperation(getResources().getString(R.string.editcolleagueinfo_operate_jobtitle));
                boolean flagJob = IntentHelper.showDialogIfNotSupported(EditColleagueInfoActivity.this);
                if (!flagJob && (isAdmin || IntentHelper.checkChangeAllowed(EditColleagueInfoActivity.this, PermissionKeys.isJobEditable(perMap)))) {
                    openJobSetting();
                }
                break;
            // The reporting-line row has no logging or permission check and does not wait for a
            // result.
            case R.id.layout_assign_parent:
                Intent iTemp = new Intent();
                iTemp.putExtra("INTENT_PERSONID", personDetail.id);
                iTemp.setClass(this, EstablishLeaderActivity.class);
                startActivity(iTemp);
                break;
            case R.id.rl_delete_colleague:
                logOperation(getResources().getString(R.string.editcolleagueinfo_operate_out_team));
                boolean flag2 = IntentHelper.showDialogIfNotSupported(EditColleagueInfoActivity.this);
                if (!flag2) {
                    // A person with manager set to 1 cannot be removed from here; a single-button
                    // dialog with their name is shown instead.
                    if (personDetail != null && personDetail.manager == 1) {
                        // 代表是负责人
                        DialogUtils.showDialog(EditColleagueInfoActivity.this, CursorUtils.getStringById(R.string.warm_tips_im),
                                CursorUtils.getFormattedString(R.string.edit_colleague_info_11, personDetail.name), CursorUtils.getStringById(R.string.scan_dialog_btn), null,
                                true, false);
                    } else {
                        // Everyone else gets a confirmation dialog; both buttons report to
                        // analytics, and only confirming calls quitTeam.
                        DialogUtils.showDialog(EditColleagueInfoActivity.this, CursorUtils.getStringById(R.string.warm_tips_im),
                                CursorUtils.getStringById(R.string.edit_colleague_info_12),
                                CursorUtils.getStringById(R.string.btn_dialog_no), new DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View v) {
                                        TrackUtils.reportWithLabel("contact_memcard_resignation", getResources().getString(R.string.cancel));
                                    }
                                }, CursorUtils.getStringById(R.string.btn_dialog_ok), new DialogClickListener() {

                                    @Override
                                    public void onButtonClick(View v) {
                                        TrackUtils.reportWithLabel("contact_memcard_resignation", getResources().getString(R.string.confirm));
                                        quitTeam();
                                    }
                                });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the layout must be set before the views are found, the Intent read before
     * initView, and initView must bind the views before loadPersonState's callback and
     * bindClickListeners use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_colleague_info);

        this.readIntentData();

        this.initTitleBar(this);
        this.initView();
        this.initPresenter();
        this.loadPersonState();
        this.bindClickListeners();

        // Posting through the decor view and then the handler delays the department tip until
        // after the first layout pass, so departmentView can serve as the popup anchor.
        getWindow().getDecorView().post(new Runnable() {
            @Override public void run() {
                handler.post(refreshTask);
            }
        });
    }
}

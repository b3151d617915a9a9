/*
 * Edits a check-in group's name, departments, individual users and check-in points. The group
 * starts blank in add mode or is prefilled from a SignGroupInfo passed in the intent. Each
 * selection is made in another screen started for result, and onActivityResult merges the answer
 * into signGroupInfo (departments, points) or selectedUsers (people). Saving validates locally,
 * copies selectedUsers into the group and hands it to SignManager. The manager's listener
 * callbacks then save directly, ask the user to confirm moving the departments or users reported
 * as affected, or show a failure. A successful save opens the group management screen.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.SignPointItem;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;

import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.checkin.SignManager;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.CheckinGroupUser;
import com.galvonex.checkin.domain.SignDepartmentInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignPointInfo;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * This activity implements all three SignManager listener interfaces itself, and onCreate
 * registers it for each one before any request can be made.
 */
public class CheckinGroupAddAndModifyActivity extends SwipeBackActivity
        implements View.OnClickListener,
        TagView.OnTagClickListener,
        SignManager.CheckPointListener,
        SignManager.NamesListener,
        SignManager.GroupDetailListener {
    /**
     * Only the value "fromAdd" (in any letter case) under this key selects add mode; any other
     * value, or no value, means edit mode.
     */
    private static final String KEY_ADD_OR_MODIFY = "fromWhere";
    /**
     * Holds a Serializable SignGroupInfo. Only startWithGroup puts it, so in add mode onCreate
     * builds an empty group instead.
     */
    private static final String KEY_GROUP = "SIGN_GROUP_INFOKEY";
    /**
     * The person picker and the point screens use these constants, while the department picker
     * uses the literal 84 both at launch and in onActivityResult, so the three codes must stay
     * distinct.
     */
    private static final int REQ_SELECT_PERSON = 100;
    private static final int REQ_SET_CHECK_POINT = 38;
    /**
     * Cap on how many department or user names buildWarningMessage lists before it appends the
     * "more" text.
     */
    private static final int MAX_DISPLAY_NUM = 3;


    /**
     * Created in onCreate. This activity's saveGroup calls the manager's submitGroup, and its
     * submitGroup calls the manager's saveGroup, so check which pair a change belongs to.
     */
    private SignManager signGroupPresenter;
    private EditText groupNameEdit;
    private FileItemAdapter pointAdapter;
    /**
     * Row items for the point list, kept parallel to signGroupInfo.getSignPointList(): every add
     * and remove touches both at the same index, so an adapter position can be used directly as a
     * list index.
     */
    private List<BaseItem> pointItems;
    private TextView personsText;
    private TagContainerLayout departmentContainer;

    // 当前签到点下标
    private int selectedPointIndex = -1;

    /**
     * Working copy of the group. Department and point edits are written into it immediately, but
     * users are copied in only at save time.
     */
    private SignGroupInfo signGroupInfo;
    /**
     * Chooses the title, the failure texts, and whether the existing name and point rows are
     * prefilled.
     */
    private boolean isAddMode;
    /**
     * The people currently chosen. onCreate replaces this initial list with one built from the
     * group's users.
     */
    private List<Person> selectedUsers = new ArrayList<>();

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setRightBtnText(R.string.btn_save);
    }


    /**
     * Edit entry point. The tag is stored as given, so any tag other than "fromAdd" opens edit
     * mode with the passed group.
     */
    public static void startWithGroup(Activity context, String tag, SignGroupInfo groupInfo, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CheckinGroupAddAndModifyActivity.class);
        intent.putExtra(KEY_ADD_OR_MODIFY, tag);
        intent.putExtra(KEY_GROUP, groupInfo);
        context.startActivityForResult(intent, requestCode);
        TrackUtils.reportSimple("signin_add_checkpoint");
    }

    /**
     * Add entry point. Because no group extra is put, onCreate starts from a new SignGroupInfo.
     */
    public static void startForAdd(Activity context, String tag, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CheckinGroupAddAndModifyActivity.class);
        intent.putExtra(KEY_ADD_OR_MODIFY, tag);
        context.startActivityForResult(intent, requestCode);
        TrackUtils.reportSimple("signin_add_checkpoint");
    }

    /**
     * Tapping or long-pressing a department tag does nothing; only the tag's cross button acts.
     */
    @Override
    public void onTagClick(int position, String text) {

    }

    @Override
    public void onTagLongClick(int position, String text) {

    }

    /**
     * The tag position equals the department's index in getSignDeptList, because
     * showDepartmentTags adds one tag per department in list order.
     */
    @Override
    public void onTagCrossClick(int position) {
        confirmDeleteDepartment(position);
    }

    /**
     * Handles taps and long presses on check-in point rows.
     */
    private BaseHolder.OnFileItemClickListener pointItemListener = new BaseHolder.OnFileItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Remembers which point is being edited, so a later result of 37 or 36 replaces or
            // removes that entry.
            selectedPointIndex = position;
            // Asks the manager for this point's setup by pointId; the answer comes back through
            // onCheckPointLoaded, which opens the point editor.
            signGroupPresenter.requestSetup(signGroupInfo.getSignPointList().get(position).pointId);
        }

        @Override
        public void onItemLongClick(View v, int position) {
            confirmDeletePoint(position);
        }
    };

    /**
     * Replaces the point under edit, or appends when selectedPointIndex is -1. An edited point
     * therefore moves to the end: with [A, B, C] and B (index 1) edited, the list becomes [A, C,
     * B'].
     */
    private void addPoint(SignPointInfo info) {
        // 先移除当前待编辑的签到点的下标
        removePoint(selectedPointIndex);
        // 将编辑后的签到点，添加进去
        signGroupInfo.getSignPointList().add(info);
        // The row list is updated in step with the data list to keep them parallel.
        pointItems.add(new SignPointItem(info));
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * 移除签到点
     */
    private void removePoint(int selectedPointIndex) {
        // -1 means no existing point is being edited, for example after the add-point button, so
        // nothing is removed.
        if (selectedPointIndex > -1) {
            // The same index is removed from both lists so that positions stay aligned.
            pointItems.remove(selectedPointIndex);
            signGroupInfo.getSignPointList().remove(selectedPointIndex);
            pointAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Handles three pickers. For points, only result codes 37 and 36 change anything; any other
     * result code, or a missing CheckPointInfo, leaves the points untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_SELECT_PERSON && resultCode == Activity.RESULT_OK) {
            // The picked people are read from the shared SelectedPersonStore rather than from the
            // result intent.
            List<Person> person = (List<Person>) SelectedPersonStore.getInstance().getObject();
            if (person != null) {
                // The returned list replaces the previous selection outright instead of being
                // merged into it.
                selectedUsers.clear();
                selectedUsers.addAll(person);
                showSelectedUsers(selectedUsers);
                //细节释放
                SelectedPersonStore.getInstance().setObject(null);
            }
        } else if (REQ_SET_CHECK_POINT == requestCode) {
            if (data != null) {
                // This extra name must match the key the point screens put their CheckPointInfo
                // under.
                CheckPointInfo checkPoint = (CheckPointInfo) data.getSerializableExtra("setcheckpointinfokey");
                if (checkPoint != null) {
                    // 37 stores the returned point through addPoint and 36 deletes the one at
                    // selectedPointIndex. After a launch from the add-point button the index is
                    // -1, so 37 appends and 36 removes nothing.
                    if (37 == resultCode) {
                        addPoint(checkPoint.toSignPointInfo());
                    } else if (36 == resultCode) {
                        removePoint(selectedPointIndex);
                    }
                }
            }
        } else if (84 == requestCode) {
            if (data != null) {
                List<OrgInfo> orgInfoList = (List<OrgInfo>) data.getSerializableExtra("intent_select_dept_list");
                // The old departments are cleared first, so the returned list replaces them
                // completely. A result whose list is null leaves the group with no departments.
                signGroupInfo.getSignDeptList().clear();
                if (orgInfoList != null) {
                    for (OrgInfo orgInfo : orgInfoList) {
                        signGroupInfo.getSignDeptList().add(new SignDepartmentInfo(orgInfo.id, orgInfo.name));
                    }
                }
                // Tags are rebuilt from scratch, so tag positions again match list indexes.
                showDepartmentTags(signGroupInfo.getSignDeptList());
            }
        }
    }

    /**
     * Passes the current departments to the picker twice: as preselected OrgInfo objects and as a
     * list of their ids under the whitelist key. Each extra is added only when its list is
     * non-empty.
     */
    private void openDepartmentSelect() {
        Bundle args = new Bundle();
        args.putBoolean("is_multiple_choice", true);
        ArrayList<OrgInfo> orgInfoList = toOrgInfoList(signGroupInfo.getSignDeptList());
        if (orgInfoList != null && !orgInfoList.isEmpty()) {
            args.putSerializable("INTENT_SELECT_ORGINFOS", orgInfoList);
        }
        ArrayList<String> whiteList = toDepartmentIds(signGroupInfo.getSignDeptList());
        if (whiteList != null && !whiteList.isEmpty()) {
            args.putSerializable("extra_whitelist_lightapp", whiteList);
        }
        // The literal 84 here must match the department branch in onActivityResult.
        IntentHelper.startActivityForResultWithBundle(CheckinGroupAddAndModifyActivity.this, DepartmentSelectActivity.class, args, 84);
    }

    /**
     * 提交签到组
     */
    private void submitGroup() {
        // saveGroup already showed the dialog, but onNamesLoaded dismisses it before showing the
        // move warning. This check re-shows it on that path without stacking a second dialog on
        // the direct path.
        if (!LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().showResMessage(this, R.string.please_waiting);
        }
        // Final save; the result arrives in onDetailSaved.
        signGroupPresenter.saveGroup(signGroupInfo);
    }

    /**
     * Opens the contact picker seeded with the wbUserIds of the people already chosen. The result
     * is read back through SelectedPersonStore under REQ_SELECT_PERSON.
     */
    private void openPersonSelect(List<Person> persons) {
        List<String> whiteWbUserIds = new ArrayList<>();
        for (Person per : persons) {
            whiteWbUserIds.add(per.wbUserId);
        }
        Intent intent = new Intent(CheckinGroupAddAndModifyActivity.this, PersonContactsSelectActivity.class);
        ContactSelectOptions contactSelectOptions = new ContactSelectOptions();
        contactSelectOptions.setTitle(getResources().getString(R.string.checkin_group_add_and_modify_select_person_title));
        contactSelectOptions.setBottomBtnText(getResources().getString(R.string.personcontactselect_btnText_confirm));
        contactSelectOptions.setShowOrganizationView(true);
        contactSelectOptions.setShowGroupView(true);
        contactSelectOptions.setShowHeaderCompanyRoleTags(false);
        contactSelectOptions.setShowExtraFriendView(false);
        contactSelectOptions.setWhiteWbUserId(whiteWbUserIds);
        contactSelectOptions.setShowMe(false);
        contactSelectOptions.setShowBottomBtnEmptySelected(true);
        intent.putExtra("intent_personcontact_select_personcontactuiinfo", contactSelectOptions);

        SelectBackConfig selectBackConfig = new SelectBackConfig();
        // Requests the person list in the result; the REQ_SELECT_PERSON branch reads it from
        // SelectedPersonStore.
        selectBackConfig.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", selectBackConfig);
        startActivityForResult(intent, REQ_SELECT_PERSON);
    }

    /**
     * Copies department id and name into OrgInfo objects for the picker. A null or empty input
     * gives an empty list, never null.
     */
    @NonNull
    private ArrayList<OrgInfo> toOrgInfoList(List<SignDepartmentInfo> departmentInfos) {
        ArrayList<OrgInfo> orgInfos = new ArrayList<>();
        if (!CollectionUtils.isEmpty(departmentInfos)) {
            for (SignDepartmentInfo departmentInfo : departmentInfos) {
                OrgInfo orgInfo = new OrgInfo();
                orgInfo.setId(departmentInfo.departmentId);
                orgInfo.setName(departmentInfo.departmentName);
                orgInfos.add(orgInfo);
            }
        }
        return orgInfos;
    }

    /**
     * Collects department ids in list order. A null or empty input gives an empty list.
     */
    private ArrayList<String> toDepartmentIds(List<SignDepartmentInfo> departmentInfos) {
        ArrayList<String> deptIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(departmentInfos)) {
            for (SignDepartmentInfo departmentInfo : departmentInfos) {
                deptIds.add(departmentInfo.departmentId);
            }
        }
        return deptIds;
    }

    /**
     * Shows at most two names and then a formatted suffix. For example, [A, B, C, D] becomes "A，B"
     * followed by the string formatted with 4, [A] becomes "A", and null or empty shows the
     * empty-selection text.
     */
    private void showSelectedUsers(List<Person> users) {
        if (users != null && !users.isEmpty()) {
            Iterator<Person> iterator = users.iterator();
            StringBuilder builder = new StringBuilder(iterator.next().name);
            if (iterator.hasNext()) {
                builder.append("，").append(iterator.next().name);
            }
            if (iterator.hasNext()) {
                // The suffix is formatted with the full count from users.size(), not the number of
                // names left out.
                builder.append(CursorUtils.getFormattedString(R.string.checkin_group_add_and_modify_user_multi, users.size()));
            }
            personsText.setText(builder.toString());
        } else {
            personsText.setText(R.string.checkin_group_add_and_modify_user_empty);
        }
    }

    private void showDepartmentTags(List<SignDepartmentInfo> departmentInfos) {
        // All tags are cleared before they are re-added, so the tag list never keeps entries for
        // departments that were removed from the data.
        departmentContainer.removeAllTags();
        for (SignDepartmentInfo info : departmentInfos) {
            departmentContainer.addTag("    " + info.departmentName);
        }
    }

    @NonNull
    private List<Person> toUserItems(List<CheckinGroupUser> users) {
        List<Person> userItems = new ArrayList<>();
        if (users != null) {
            for (CheckinGroupUser user : users) {
                Person person = new Person();
                person.wbUserId = user.getId();
                person.name = user.getName();
                userItems.add(person);
            }
        }

        return userItems;
    }

    @Override
    public void onClick(View v) {
        // The title bar's left and right buttons also route here, because onCreate registers this
        // activity as their click listener.
        switch (v.getId()) {
            case R.id.btn_left:
                confirmExit();
                break;
            case R.id.btn_right:
                saveGroup();
                break;
            case R.id.tv_sign_group_add_department:
                openDepartmentSelect();
                break;
            case R.id.checkin_persons_layout:
                openPersonSelect(selectedUsers);
                break;
            case R.id.tv_sign_group_add_check_point:
                // Reset so that a result of 37 from this launch appends a new point instead of
                // replacing the point edited last.
                selectedPointIndex = -1;
                // The current points are passed along with the add request to the map screen.
                MobileSetCheckPointMapActivity.startForList(this, "fromAdd", signGroupInfo.getSignPointList(), REQ_SET_CHECK_POINT);
                break;
            default:
                break;
        }
    }


    /**
     * The cancel button finishes without saving. The save button runs saveGroup, and if validation
     * fails there, the toast shows and the screen stays open.
     */
    public void confirmExit() {
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(
                CheckinGroupAddAndModifyActivity.this,
                null,
                CursorUtils.getStringById(R.string.sign_save_group),
                CursorUtils.getStringById(R.string.cancel), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                        finish();
                    }
                },
                CursorUtils.getStringById(R.string.btn_save), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                        saveGroup();
                    }
                }, true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkin_group_add_and_modify);
        initTitleBar(this);
        // The listeners are registered before any request can start, so no callback is lost.
        signGroupPresenter = new SignManager();
        signGroupPresenter.setNamesListener(this);
        signGroupPresenter.setDetailListener(this);
        signGroupPresenter.setCheckPointListener(this);
        Intent intent = getIntent();
        String key = "fromAdd";
        // A missing extra makes equalsIgnoreCase return false, so the screen then opens in edit
        // mode.
        isAddMode = key.equalsIgnoreCase(intent.getStringExtra(KEY_ADD_OR_MODIFY));
        signGroupInfo = (SignGroupInfo) intent.getSerializableExtra(KEY_GROUP);
        if (signGroupInfo == null) {
            signGroupInfo = new SignGroupInfo();
        }
        // Users are loaded from the group in both modes, while the name and point rows below are
        // prefilled only in edit mode.
        selectedUsers = toUserItems(signGroupInfo.getUsers());
        pointItems = new ArrayList<>();
        if (!isAddMode) {
            List<SignPointInfo> pointInfos = signGroupInfo.getSignPointList();
            if (pointInfos != null && !pointInfos.isEmpty()) {
                for (SignPointInfo point : pointInfos) {
                    pointItems.add(new SignPointItem(point));
                }
            }
        }
        groupNameEdit = (EditText) findViewById(R.id.et_sign_group_name);
        if (!isAddMode) {
            groupNameEdit.setText(signGroupInfo.getSignGroupName());
        }
        findViewById(R.id.tv_sign_group_add_department).setOnClickListener(this);
        departmentContainer = (TagContainerLayout) findViewById(R.id.department_container_layout);
        departmentContainer.setOnTagClickListener(this);
        findViewById(R.id.checkin_persons_layout).setOnClickListener(this);
        personsText = (TextView) findViewById(R.id.tv_persons);
        findViewById(R.id.tv_sign_group_add_check_point).setOnClickListener(this);
        pointAdapter = new FileItemAdapter(this, pointItemListener);
        pointAdapter.setItems(pointItems);

        RecyclerView pointRv = (RecyclerView) findViewById(R.id.pointListRv);
        // A span count of 1 lays the points out as a single-column list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        pointRv.setLayoutManager(layoutManager);
        pointRv.setAdapter(pointAdapter);
        getTitleBar().setTopTitle(isAddMode ? R.string.sign_add_group : R.string.sign_edit_group);
        getTitleBar().setTopRightClickListener(this);
        getTitleBar().setTopLeftClickListener(this);
        // The initial department tags and user summary are drawn from the group state built above.
        showDepartmentTags(signGroupInfo.getSignDeptList());
        showSelectedUsers(selectedUsers);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LoadingDialogHelper is a shared singleton, so its dialog is dismissed here in case a
        // save is still pending when the screen closes.
        LoadingDialogHelper.getInstance().dismissDialog();
    }

    /**
     * Runs three checks in order, each ending with a toast: a blank name, no departments and no
     * users (either one is enough), and no points. The name is written into the group before the
     * check.
     */
    private void saveGroup() {
        if (signGroupInfo != null) {
            signGroupInfo.setSignGroupName(groupNameEdit.getText().toString());
            if (StringUtils2.isBlank(signGroupInfo.getSignGroupName())) {
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.sign_input_group_name_tip);
                return;
            }
            if ((signGroupInfo.getSignDeptList() == null || signGroupInfo.getSignDeptList().isEmpty())
                    && (selectedUsers == null || selectedUsers.isEmpty())) {
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.sign_input_group_dept_tip);
                return;
            }
            if (signGroupInfo.getSignPointList() == null || signGroupInfo.getSignPointList().isEmpty()) {
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.sign_input_group_point_tip);
                return;
            }
            // The only place selectedUsers is copied into the group. findUserName relies on this
            // copy when the move warning is built.
            signGroupInfo.setUsers(toCheckinUsers(selectedUsers));
            // The dialog is dismissed in onNamesLoaded on failure or warning, or in onDetailSaved.
            LoadingDialogHelper.getInstance().showResMessage(this, R.string.please_waiting);
            signGroupPresenter.submitGroup(signGroupInfo);
        }
    }

    private void confirmDeletePoint(int position) {
        // Falls back to the point's address for the dialog text when its name is blank.
        SignPointInfo pointInfo = ((SignPointItem) pointItems.get(position)).getSignPoint();
        final String pointName = !StringUtils2.isBlank(pointInfo.pointName) ?
                pointInfo.pointName : pointInfo.pointAddress;

        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(
                CheckinGroupAddAndModifyActivity.this,
                CursorUtils.getStringById(R.string.sign_delete_checkpoint),
                CursorUtils.getFormattedString(R.string.sign_delete_format, pointName),
                CursorUtils.getStringById(R.string.cancel), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                    }
                },
                CursorUtils.getStringById(R.string.confirm), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                        // Removes the row whose position was captured when the dialog opened.
                        removePoint(position);
                    }
                }, true, true);
    }

    private void confirmDeleteDepartment(final int position) {
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(
                CheckinGroupAddAndModifyActivity.this,
                CursorUtils.getStringById(R.string.sign_delete_department),
                CursorUtils.getFormattedString(R.string.sign_delete_format, signGroupInfo.getSignDeptList().get(position).departmentName),
                CursorUtils.getStringById(R.string.cancel), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                    }
                },
                CursorUtils.getStringById(R.string.confirm), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                        removeDepartment(position);
                    }
                }, true, true);
    }

    private void removeDepartment(int position) {
        // List and tag are removed at the same index. Both shift the same way, so they stay
        // aligned without a full redraw.
        signGroupInfo.getSignDeptList().remove(position);
        departmentContainer.removeTag(position);
    }

    @Override
    public void onCheckPointLoaded(boolean isSuccess, List<CheckPointInfo> checkPointList) {
        // Only the first returned check point is used. A failure or an empty result opens nothing
        // and shows no message.
        if (isSuccess && checkPointList != null && !checkPointList.isEmpty()) {
            // Reuses REQ_SET_CHECK_POINT, so the result goes through the 37/36 branch, using the
            // selectedPointIndex set by the row tap.
            MoBileSignSetCheckPointActivity.start(this, "fromEdit", checkPointList.get(0), signGroupInfo.getSignPointList(), REQ_SET_CHECK_POINT);
        }
    }

    @Override
    public void onNamesLoaded(boolean isSuccess, @Nullable List<String> affectedDeptIds, @Nullable List<String> affectedUserIds) {
        if (!isSuccess) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(),
                    isAddMode ? R.string.sign_group_add_failed : R.string.sign_group_edit_failed);
            LoadingDialogHelper.getInstance().dismissDialog();
        } else {
            // CollectionUtils.isEmpty treats null as empty, so two null lists also count as
            // nothing affected and the save goes ahead.
            if (CollectionUtils.isEmpty(affectedDeptIds) && CollectionUtils.isEmpty(affectedUserIds)) {
                submitGroup();
            } else {
                LoadingDialogHelper.getInstance().dismissDialog();
                // The dialog is dismissed so the warning is visible. Confirming calls submitGroup,
                // which shows the dialog again; cancelling has no listener, so nothing is saved.
                showMoveWarning(affectedDeptIds, affectedUserIds);
            }

        }
    }

    @NonNull
    private List<CheckinGroupUser> toCheckinUsers(List<Person> personList) {
        List<CheckinGroupUser> users = new ArrayList<>();
        for (Person item : personList) {
            CheckinGroupUser checkinGroupUser = new CheckinGroupUser();
            checkinGroupUser.setId(item.wbUserId);
            checkinGroupUser.setName(item.name);
            users.add(checkinGroupUser);
        }
        return users;
    }

    private void showMoveWarning(List<String> affectedDeptIds, List<String> affectedUserIds) {
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(
                CheckinGroupAddAndModifyActivity.this,
                null,
                buildWarningMessage(affectedDeptIds, affectedUserIds),
                CursorUtils.getStringById(R.string.cancel), null,
                CursorUtils.getStringById(R.string.confirm), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                        submitGroup();
                    }
                }, true, true);
    }

    @NonNull
    private String buildWarningMessage(List<String> affectedDeptIds, List<String> affectedUserIds) {
        StringBuilder builder = new StringBuilder();
        List<String> affectedList = new ArrayList<>();
        int affectedCount = 0;
        if (CollectionUtils.isNotEmpty(affectedDeptIds)) {
            affectedCount += affectedDeptIds.size();
            int index = 0;
            // Stops after three names are found. Ids whose names are not found are skipped, but
            // they were already counted in affectedCount.
            for (int i = 0; i < affectedDeptIds.size() && index < MAX_DISPLAY_NUM; i++) {
                String deptName = findDepartmentName(affectedDeptIds.get(i));
                if (!deptName.isEmpty()) {
                    affectedList.add(deptName);
                    index++;
                }
            }
        }
        // User ids are read, and added to the count, only while fewer than three names have been
        // gathered.
        if (affectedList.size() < MAX_DISPLAY_NUM && CollectionUtils.isNotEmpty(affectedUserIds)) {
            affectedCount += affectedUserIds.size();
            int index = 0;
            int remains = MAX_DISPLAY_NUM - affectedList.size();
            for (int i = 0; i < affectedUserIds.size() && index < remains; i++) {
                String userName = findUserName(affectedUserIds.get(i));
                if (!userName.isEmpty()) {
                    affectedList.add(userName);
                    index++;
                }
            }
        }
        builder.append("【");
        if (CollectionUtils.isNotEmpty(affectedList)) {
            Iterator<String> iterator = affectedList.iterator();
            builder.append(iterator.next());
            while (iterator.hasNext()) {
                builder.append("、").append(iterator.next());
            }
        }
        builder.append("】");
        // The "more" text is added only when the counted ids exceed MAX_DISPLAY_NUM.
        if (affectedCount > MAX_DISPLAY_NUM) {
            builder.append(CursorUtils.getStringById(R.string.checkin_group_add_and_modify_move_warn_dialog_more));
        }
        builder.append(CursorUtils.getStringById(R.string.checkin_group_add_and_modify_move_warn_dialog_check));
        return builder.toString();
    }

    @NonNull
    private String findDepartmentName(String departmentId) {
        for (SignDepartmentInfo departmentInfo : signGroupInfo.getSignDeptList()) {
            if (departmentInfo.departmentId.equalsIgnoreCase(departmentId)) {
                return departmentInfo.departmentName;
            }
        }
        return "";
    }

    @NonNull
    private String findUserName(String userId) {
        for (CheckinGroupUser user : signGroupInfo.getUsers()) {
            if (user.getId().equalsIgnoreCase(userId)) {
                return user.getName();
            }
        }
        return "";
    }

    public void onRequestError(int code, String message) {
    }

    @Override
    public void onDetailSaved(boolean isSuccess, SignGroupInfo groupInfo) {
        LoadingDialogHelper.getInstance().dismissDialog();
        if (isSuccess && groupInfo != null) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.save_success);
            CheckinGroupManageActivity.start(this, false);
        } else {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(),
                    isAddMode ? R.string.sign_group_add_failed : R.string.sign_group_edit_failed);
        }
    }

    public void onDetailError(int code, String message) {
    }

    /**
     * Shows the same dialog as confirmExit and does not call super, so Back never closes the
     * screen by itself; only the dialog's cancel button finishes it.
     */
    @Override
    public void onBackPressed() {
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(
                CheckinGroupAddAndModifyActivity.this,
                null,
                CursorUtils.getStringById(R.string.sign_save_group),
                CursorUtils.getStringById(R.string.cancel), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                        finish();
                    }
                },
                CursorUtils.getStringById(R.string.btn_save), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                        saveGroup();
                    }
                }, true, true);
    }
}

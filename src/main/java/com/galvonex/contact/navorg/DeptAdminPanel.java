/*
 * Builds the bottom action bar of a department page, with three buttons (add members, add
 * sub-department, department settings), and sends each click to the matching activity.
 * createContentView inflates the layout, fills the holder and registers this object as the click
 * listener. bindDept then stores the department, rebuilds the admin list from its adminPersons and
 * sets the settings button label. The click handlers read the stored dept and admins and cast
 * mContext to Activity, so the context must be an Activity and bindDept must run before a button
 * is used.
 */
package com.galvonex.contact.navorg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.AddSonDepartmentActivity;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 部门通讯录管理员权限面板
 */
public class DeptAdminPanel implements View.OnClickListener {

    /**
     * Admins of the bound department. loadAdmins rebuilds this list on each bindDept, and
     * openDeptSetting both joins it into a name string and passes it to the settings screen.
     */
    List<Person> admins = new ArrayList<>();

    // 部门信息
    private OrgDetailResponse2 dept;

    /**
     * Stays null until createContentView runs. updateSettingText does nothing while it is null, so
     * a bindDept made before the view exists leaves the label unchanged until the next bindDept.
     */
    private ActionHolder holder;

    public Context mContext;

    public DeptAdminPanel(Context context) {
        mContext = context;
    }

    class ActionHolder {
        //添加成员
        public TextView addPeopleButton;
        //添加子部门
        public TextView addSubDeptButton;
        //部门设置
        public TextView deptSettingButton;

        public ActionHolder(View inView) {
            this.addPeopleButton = (TextView) inView.findViewById(R.id.tv_add_people);
            this.addSubDeptButton = (TextView) inView.findViewById(R.id.tv_add_sondept);
            this.deptSettingButton = (TextView) inView.findViewById(R.id.tv_dept_setting);
        }
    }

    /**
     * A department with an empty parent id is the root, so it gets the root-settings label; every
     * other department gets the plain department-settings label.
     */
    private void updateSettingText() {
        if (holder != null && dept != null) {
            if (StringUtils2.isEmpty(dept.getParentId())) {
                holder.deptSettingButton.setText(mContext.getString(R.string.org_dept_root_setting));
            } else {
                holder.deptSettingButton.setText(mContext.getString(R.string.org_dept_setting));
            }
        }
    }

    /**
     * Reads dept without a null check, so a department must already be bound. The context must be
     * an Activity for the cast to succeed.
     */
    private void openAddSubDept() {
        TrackUtils.reportSimple("contact_dep_add");
        AddSonDepartmentActivity.start(
                (Activity) mContext, true, dept.getId(),
                dept.getName(), 3, false);
        TrackUtils.reportSimple("contact_dpt_add");
    }

    private void openAddPeople() {
        TrackUtils.reportSimple("contact_mem_add");
        Intent intent = new Intent(mContext, PersonContactsSelectActivity.class);
        // These extras tell the selection screen that it was opened to add people to a department.
        // The org id is only attached when the bound department has one.
        intent.putExtra("is_initselectpersononcreate_choice", true);
        intent.putExtra("fromwhere", mContext.getResources().getString(R.string.personcontactselect_title_addpeople));
        Bundle b = new Bundle();
        b.putString("intent_is_from_type_key", "IS_FROM_DEPT_ADD_PEOPLE");
        intent.putExtra("IS_FROM_DEPT_ADD_PEOPLE", true);
        if (dept != null && dept.getId() != null) {
            intent.putExtra("OrgId", dept.getId());
        }
        // Merges the bundle holding the type key into the intent's extras, alongside the extras
        // that were put directly.
        intent.putExtras(b);

        // Options for the picker: title, confirm-button text, and whether the organization tree,
        // phone contacts and the current user are shown.
        ContactSelectOptions selectOptions = new ContactSelectOptions();
        selectOptions.setTitle(mContext.getResources().getString(R.string.personcontactselect_title_addpeople));//设置标题
        selectOptions.setBottomBtnText(mContext.getResources().getString(R.string.personcontactselect_btnText_confirm));//设置待选人员列表按钮名称
        selectOptions.setShowOrganizationView(true);//是否显示组织结构
        selectOptions.setShowMobileContactView(true);//是否显示通讯录
        selectOptions.setShowMe(true);
        intent.putExtra("intent_personcontact_select_personcontactuiinfo", selectOptions);
        // Asks the picker to return the chosen person list, which the hosting activity receives
        // under request code 4.
        SelectBackConfig config = new SelectBackConfig();
        config.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", config);

        ((Activity) mContext).startActivityForResult(intent, 4);
    }

    /**
     * Joins the names with "、", skipping null persons and null names, and only puts a separator
     * between names. For example [A, null, B] gives "A、B". A null or empty list gives "".
     */
    private String joinManagerNames(List<Person> inPersons) {
        String mNames = "";
        if (inPersons == null) {
            return mNames;
        }

        StringBuilder names = new StringBuilder();
        for (int i = 0; i < inPersons.size(); i++) {
            Person ps = inPersons.get(i);
            if (ps == null || ps.name == null) {
                continue;
            }
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(ps.name);
        }
        mNames = names.toString();
        return mNames;
    }

    /**
     * Clearing first keeps repeated bindDept calls from piling up duplicate admins. Each admin is
     * looked up in the cache by person id. If the lookup misses, a placeholder Person carrying
     * only the id is added, so the list size always matches the number of non-null entries.
     */
    private void loadAdmins(OrgDetailResponse2 inOrg) {
        admins.clear();
        if (inOrg == null || inOrg.adminPersons == null ||
                inOrg.adminPersons.isEmpty()) {
            return;
        }

        for (OrgInfo p : inOrg.adminPersons) {
            if (p == null) {
                continue;
            }

            Person person = Cache.getPersonByWbId(p.personId);
            if (person == null) {
                person = new Person();
                person.id = p.personId;
            }
            admins.add(person);
        }
    }

    /**
     * Returns silently when the department lacks a name or id, or when the current user is not an
     * admin. Otherwise it opens the settings screen with request code 5.
     */
    private void openDeptSetting(OrgDetailResponse2 dept) {
        if (dept == null || dept.getName() == null || dept.getId() == null) {
            return;
        }

        if (!CurrentUser.get().isAdmin()) {
            return;
        }

        Intent i = new Intent();
        i.putExtra("is_from_dept_setting", true);
        i.putExtra("is_from_dept_setting_orgid", dept.getId());
        // The admins field is an ArrayList, which is Serializable, so the cast succeeds.
        i.putExtra("is_from_dept_setting_managers", (Serializable) admins);
        i.putExtra("is_from_dept_setting_deptname", dept.getName().toString());
        i.putExtra("intent_deptgroup_deptmember_count", dept.personCountAll);

        // If every admin is an id-only placeholder with no name, the joined string is empty, and
        // the "not set" text is sent instead.
        String mManagerNames = joinManagerNames(admins);
        if (!StringUtils2.isBlank(mManagerNames)) {
            i.putExtra("is_from_dept_setting_managerName",
                    mManagerNames);
        } else {
            i.putExtra("is_from_dept_setting_managerName",
                    mContext.getResources().getString(R.string.navorg_unsetting));
        }
        // The root flag and the tracking event both depend on whether the department has a parent
        // id.
        if (dept != null && StringUtils2.isEmpty(dept.getParentId())) {
            i.putExtra("is_from_dept_setting_root_manager", true);
            TrackUtils.reportSimple("contact_set");
        } else {
            i.putExtra("is_from_dept_setting_root_manager", false);
            TrackUtils.reportSimple("contact_dep_set");
        }

        i.setClass(mContext, AddSonDepartmentActivity.class);
        ((Activity) mContext).startActivityForResult(i, 5);
    }

    /**
     * 通讯录管理员按钮
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id, because one listener instance serves all three buttons.
        switch (v.getId()) {
            case R.id.tv_add_people:       //添加成员
                openAddPeople();
                break;
            case R.id.tv_add_sondept:      //添加子部门
                openAddSubDept();
                break;
            case R.id.tv_dept_setting:     //部门设置
                openDeptSetting(dept);
                break;
            default:
                break;
        }
    }


    private View getContentView() {
        // Inflates with no parent. Each call creates a new view and a new holder, and the new
        // holder replaces the previous one.
        View view = LayoutInflater.from(mContext).inflate(R.layout.act_organstruct_bottom_setting, null);
        holder = new ActionHolder(view);

        holder.deptSettingButton.setOnClickListener(this);
        holder.addPeopleButton.setOnClickListener(this);
        holder.addSubDeptButton.setOnClickListener(this);

        return view;
    }

    public View createContentView() {
        return getContentView();
    }

    /**
     * Order matters here: the admins are loaded from the new department before the label is
     * refreshed.
     */
    public void bindDept(OrgDetailResponse2 dept) {
        this.dept = dept;
        loadAdmins(dept);

        updateSettingText();
    }
}

/*
 * Binds one organisation row (department, post or role) of a person's detail list.
 * onCreateViewHolder inflates the row and caches its views in DepartmentViewHolder.
 * onBindViewHolder casts the item to OrgInfoItem, and bindDepartment sets the texts and
 * visibilities from that item's flags. A tap on the row switches on the item's display mode: a
 * department row opens the organisation structure screen and a role row opens the job-setting
 * screen. A tap on the lower area goes to the DepartmentListener given through setListener. The
 * context is cast to Activity to start screens, so it must be an Activity.
 */
package com.galvonex.contact.xtuserinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;

import java.io.Serializable;

public class DepartmentAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {
    /**
     * Used to start screens (cast to Activity) and to read the "unset" string resource when a
     * department row is tapped.
     */
    private Context context;
    /**
     * Stays null until setListener is called, and is read only when the lower area is tapped.
     */
    private DepartmentListener listener;

    public interface DepartmentListener {
        void onSettingClicked();
    }

    public enum ItemKind {
        Department, //部门
        JobTitle, //岗位
        RoleInfo //角色
    }

    public DepartmentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the department path without its last node. For fulldepartment "Sales!East/Team1",
     * the "!" becomes "/", which gives "Sales/East/Team1" and the nodes [Sales, East, Team1], so
     * the result is "Sales/East". A path with one node returns null. A null person or an empty
     * path returns "". The caller treats null and "" the same way, through TextUtils.isEmpty.
     */
    private String getParentDepartment(ContactPerson currentPerson) {
        String parentDept = null;
        if (currentPerson != null && !TextUtils.isEmpty(currentPerson.fulldepartment)) {
            String current = currentPerson.fulldepartment;
            // Treats both "!" and "/" as separators between nodes.
            current = current.replace("!", "/");
            String[] names = current.split("/");
            // With fewer than two nodes parentDept stays null. String.split also drops trailing
            // empty parts, so "Sales/" counts as one node.
            if (names != null && names.length > 1) { // 只有当前的部门名就不显示
                StringBuilder depName = new StringBuilder();
                for (int i = 0; i < names.length - 1; i++) { // 不显示最后一个节点的部门名
                    if (i != 0) {
                        depName.append("/");
                    }
                    depName.append(names[i]);
                }
                parentDept = depName.toString();
            }
        } else {
            parentDept = "";
        }

        return parentDept;
    }

    /**
     * 打开所属部门的组织架构
     */
    private void openOrgStructure(final String orgId) {
        // Passes the org id, sets isFromNormalOrg to false and asks to hide the close button. The
        // new screen then slides in from the right.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("orgId", orgId);
        bundle.putBoolean("isFromNormalOrg", false);
        intent.putExtras(bundle);
        intent.putExtra("intent_is_hide_close_btn", true);
        intent.setClass(context, OrganStructureActivity.class);
        ((Activity) context).startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Both casts assume this binder is registered only for OrgInfoItem rows. Any other item
        // type throws ClassCastException here.
        DepartmentViewHolder viewHolder = (DepartmentViewHolder) holder;
        OrgInfoItem departmentItem = (OrgInfoItem) item;
        bindDepartment(viewHolder, departmentItem);
    }

    public void setListener(DepartmentAdapter.DepartmentListener listener) {
        this.listener = listener;
    }

    /**
     * The flags map to views as follows: isShowDivider to the arrow icon, isShowTag to the manager
     * tag, isShowLeader to the part-time tag, isSelectable to the divide line, isShowOrg to the
     * lower area and isEnabled to the divider. Each view is set in both directions, so a recycled
     * holder does not keep the previous row's visibility.
     */
    protected void bindDepartment(@NonNull DepartmentViewHolder viewHolder, @NonNull final OrgInfoItem orgInfoItem) {
        viewHolder.titleView.setText(orgInfoItem.getNameText());
        viewHolder.valueView.setText(orgInfoItem.getTitleText());
        viewHolder.rowArrowIcon.setVisibility(orgInfoItem.isShowDivider() ? View.VISIBLE : View.GONE);
        viewHolder.managerTag.setVisibility(orgInfoItem.isShowTag() ? View.VISIBLE : View.GONE);
        viewHolder.parttimeTag.setVisibility(orgInfoItem.isShowLeader() ? View.VISIBLE : View.GONE);
        viewHolder.divideLineView.setVisibility(orgInfoItem.isSelectable() ? View.VISIBLE : View.GONE);
        viewHolder.downLayout.setVisibility(orgInfoItem.isShowOrg() ? View.VISIBLE : View.GONE);
        viewHolder.dividerView.setVisibility(orgInfoItem.isEnabled() ? View.VISIBLE : View.GONE);
        // If both flags are true, the close image wins because it is set last. If neither is true,
        // the icon keeps the image it already had.
        if (orgInfoItem.isShowAvatar()) {
            viewHolder.otherRowArrowIcon.setImageResource(R.drawable.user_info_open_img);
        }
        if (orgInfoItem.isShowActions()) {
            viewHolder.otherRowArrowIcon.setImageResource(R.drawable.user_info_close_img);
        }
        // 是否显示部门长名
        if (orgInfoItem.isShowMore()) {
            // The parent path shows only when it is non-empty, so a single-node department or a
            // missing person hides the long-name view.
            String parentDept = getParentDepartment(orgInfoItem.getPersonInfo());
            if (!TextUtils.isEmpty(parentDept)) {
                viewHolder.longNameView.setVisibility(View.VISIBLE);
                viewHolder.longNameView.setText(parentDept);
            } else {
                viewHolder.longNameView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.longNameView.setVisibility(View.GONE);
        }

        // The listener field is read when the click happens, so setListener may be called after
        // rows are bound.
        viewHolder.downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettingClicked();
            }
        });
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Department and RoleInfo rows react to a tap. Any other mode falls through
                // the switch with no action.
                switch (orgInfoItem.getDisplayMode()) {
                    case Department: // 部门
                        // Opens the structure screen only when the org id is not empty and the
                        // title is not the "unset" string resource.
                        if (!"".equals(orgInfoItem.getOrgId()) && !context.getString(R.string.navorg_unsetting).equals(orgInfoItem.getTitleText())) {
                            openOrgStructure(orgInfoItem.getOrgId());
                        }
                        // Reported on every department-row tap, including taps that open no
                        // screen.
                        TrackUtils.reportSimple("contact_info_department");
                        break;

                    case RoleInfo: // 角色
                        Intent gotoRole = new Intent();
                        gotoRole.setClass(context, SetMyJobActivity.class);
                        // The role info is attached only when person info exists. The
                        // from-role-info flag is sent either way.
                        if (orgInfoItem.getPersonInfo() != null) {
                            gotoRole.putExtra("intent_roleinfo_data", (Serializable) orgInfoItem.getPersonInfo().roleInfo);
                        }
                        gotoRole.putExtra("intent_is_from_roleinfo", true);
                        ((Activity) context).startActivity(gotoRole);
                        break;
                }

            }
        });
    }

    /**
     * Delegates to an overridable factory so a subclass can supply its own holder or layout.
     */
    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createDepartmentViewHolder(inflater, parent);
    }

    @NonNull
    protected DepartmentViewHolder createDepartmentViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.xtuserinfo_department_item_view, parent, false);
        return new DepartmentViewHolder(itemView);
    }

    /**
     * Looks up every row view once, when the holder is created. The casts assume the view types in
     * the item layout.
     */
    static class DepartmentViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView valueView;
        private TextView managerTag;
        private TextView parttimeTag;
        private ImageView rowArrowIcon;
        private View dividerView;
        private View divideLineView;
        private RelativeLayout downLayout;
        private ImageView otherRowArrowIcon;
        private RelativeLayout rootLayout;
        private TextView longNameView;

        public DepartmentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.contact_text);
            valueView = (TextView) itemView.findViewById(R.id.contact_value);
            managerTag = (TextView) itemView.findViewById(R.id.contact_manager_people);
            parttimeTag = (TextView) itemView.findViewById(R.id.contact_parttime_tip);
            rowArrowIcon = (ImageView) itemView.findViewById(R.id.ho_row_img);
            dividerView = itemView.findViewById(R.id.dept_divider);
            divideLineView = itemView.findViewById(R.id.dept_divide_line);
            downLayout = (RelativeLayout) itemView.findViewById(R.id.rl_dept_down);
            otherRowArrowIcon = (ImageView) itemView.findViewById(R.id.other_row_img);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_orginfo_item_root);
            longNameView = (TextView) itemView.findViewById(R.id.tv_dept_longname);
        }
    }
}

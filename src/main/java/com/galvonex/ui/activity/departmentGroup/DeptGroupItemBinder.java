/*
 * Renders DeptGroupItem rows, which are departments that already have a group, for the multitype
 * adapter. onCreateViewHolder inflates the row layout, and the holder takes the contact-info view
 * out of its CommonListItem. onBindViewHolder then writes the department's name into the first
 * line of that view.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

/**
 * 创建群组 列表条目
 */

public class DeptGroupItemBinder extends me.drakeet.multitype.ItemViewBinder<DeptGroupItem, DeptGroupItemBinder.DeptGroupViewHolder> {


    @Override
    protected void onBindViewHolder(@NonNull DeptGroupViewHolder deptGroupViewHolder, @NonNull DeptGroupItem deptGroupItem) {

        deptGroupViewHolder.contactInfo.setFirstLineTextSafe(deptGroupItem.getOrgName());

        deptGroupViewHolder.contactInfo.loadAvatarUrl("");


        deptGroupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    @Override
    @NonNull
    protected DeptGroupViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {

        return createDeptGroupViewHolder(inflater, viewGroup);
    }

    @NonNull
    protected DeptGroupViewHolder createDeptGroupViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {

        // Passing false leaves attaching the row to the RecyclerView.
        View v = inflater.inflate(R.layout.item_dept_group_bean, viewGroup, false);
        return new DeptGroupViewHolder(v);
    }



    static class DeptGroupViewHolder extends RecyclerView.ViewHolder {

        public CommonListItemView contactInfo;

        DeptGroupViewHolder(View itemView) {
            super(itemView);
            // The holder keeps only the inner view returned by getContactInfoHolder, found once
            // when the row is created, so binding never searches the layout again.
            contactInfo = ((CommonListItem) itemView.findViewById(R.id.common_list_item)).getContactInfoHolder();        }
    }
}

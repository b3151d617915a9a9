/*
 * Renders Dept rows, which are departments without a group, for the multitype adapter. The holder
 * pulls a single-line view out of the row's CommonListItem. Binding writes the department name on
 * the left side of that view and sets a click that posts a DeptSelectEvent for that department
 * through BusProvider on the main thread.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.util.BusProvider;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView2;

/**
 * 创建群组 列表条目
 */

public class DeptItemBinder extends me.drakeet.multitype.ItemViewBinder<Dept, DeptItemBinder.DeptViewHolder> {


    @Override
    protected void onBindViewHolder(@NonNull DeptViewHolder DeptViewHolder, @NonNull Dept dept) {

        DeptViewHolder.deptItem.setLeftText(dept.getOrgName());
        // The department is stored as the row's tag and read back on click, so the listener posts
        // whichever Dept the recycled row is currently bound to.
        DeptViewHolder.itemView.setTag(dept);
        DeptViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dept tempDept = (Dept)v.getTag();
                BusProvider.postToMainThread(new DeptSelectEvent(tempDept));
            }
        });
    }

    @Override
    @NonNull
    protected DeptViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {

        return createDeptViewHolder(inflater, viewGroup);
    }

    @NonNull
    protected DeptViewHolder createDeptViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {

        View v = inflater.inflate(R.layout.item_dept_bean, viewGroup, false);
        return new DeptViewHolder(v);
    }



    static class DeptViewHolder extends RecyclerView.ViewHolder {

        public CommonListItemView2 deptItem;

        DeptViewHolder(View itemView) {
            super(itemView);
            deptItem = ((CommonListItem) itemView.findViewById(R.id.dept)).getSingleHolder();
        }
    }
}

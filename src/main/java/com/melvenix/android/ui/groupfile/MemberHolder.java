/*
 * Row holder for a member or org list entry: a check icon, name, count, right arrow icon and
 * divider, all set directly by the adapter.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

public class MemberHolder extends RecyclerView.ViewHolder {

    public ImageView checkIcon;
    public TextView nameView;
    public TextView countView;
    public ImageView rightIcon;
    public View divider;

    /**
     * countView comes from an org item id while the others come from member item ids, so one
     * holder can serve both row kinds.
     */
    public MemberHolder(View itemView) {
        super(itemView);

        checkIcon = itemView.findViewById(R.id.common_member_item_iv_check);
        nameView =  itemView.findViewById(R.id.common_member_item_tv_name);
        countView =  itemView.findViewById(R.id.common_org_item_tv_count);
        rightIcon = itemView.findViewById(R.id.common_member_item_iv_righticon) ;
        divider = itemView.findViewById(R.id.divider);
    }
}

/*
 * Caches a row's CommonListItem, description text and divider line and exposes them through
 * getters. The holder binds nothing itself, so the adapter sets text and visibility through those
 * getters after creation.
 */
package com.galvonex.ui.adapter.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.ui.common.CommonListItem;

public class CommonListItemHolder extends RecyclerView.ViewHolder {

    private CommonListItem commonListItem;
    private TextView descText;
    private View divideLine;

    public CommonListItemHolder(View itemView) {
        super(itemView);

        commonListItem = (CommonListItem) itemView.findViewById(R.id.common_list_item);
        descText = (TextView) itemView.findViewById(R.id.tv_desc);
        divideLine = itemView.findViewById(R.id.v_divide_line);
    }

    public CommonListItem getCommonListItem() {
        return commonListItem;
    }

    public TextView getDescText() {
        return descText;
    }

    public View getDivideLine() {
        return divideLine;
    }

}

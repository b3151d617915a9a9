/*
 * Caches a row's CommonListItem and divider line; only the CommonListItem has a getter, and the
 * holder binds no data itself.
 */
package com.galvonex.ui.adapter.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.galvonex.ui.common.CommonListItem;

public class SimpleListItemHolder extends RecyclerView.ViewHolder {

    private CommonListItem commonListItem;
    private View divideLine;

    public SimpleListItemHolder(View itemView) {
        super(itemView);

        commonListItem = (CommonListItem) itemView.findViewById(R.id.common_list_item);
        divideLine = itemView.findViewById(R.id.v_divide_line);
    }

    public CommonListItem getCommonListItem() {
        return commonListItem;
    }

}

/*
 * Binds a placeholder row in the shared record layout: it shows the empty section and hides the
 * item section. It replaces the tip text only when the data has a non-empty first tip line;
 * otherwise the text already in the view stays.
 */
package com.galvonex.checkin.homepage.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.checkin.data.CheckinSignListData;

public class CheckinEmptyItemView extends CheckinBaseItemView {

    public View bindEmptyView(Context context, View view, ViewGroup viewGroup, int position, CheckinSignListData data) {
        view = getItemView(context, view, viewGroup);
        ViewHolder viewHolder = getViewHolder(view);

        view.findViewById(R.id.ll_item_empty).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ll_item).setVisibility(View.GONE);

        if (data != null && !TextUtils.isEmpty(data.getTipsLine1())) {
            viewHolder.textLine1.setText(data.getTipsLine1());
        }

        return view;
    }
}

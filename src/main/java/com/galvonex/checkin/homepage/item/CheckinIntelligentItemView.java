/*
 * Binds a row for an intelligent check-in record. It clears recycled state and applies the
 * first-row or other-row style, then shows the time and the feature formatted into a tag string.
 * Share and list taps are wired; no offline state is bound for this row type.
 */
package com.galvonex.checkin.homepage.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.checkin.data.CheckinSignListData;

public class CheckinIntelligentItemView extends CheckinBaseItemView {

    /**
     * Because resetViews runs first, the offline icon, spinner and photo area stay hidden for
     * these rows. With null data only the style and section visibility are set, and the text views
     * keep their old text.
     */
    public View bindIntelligentView(Context context, View view, ViewGroup viewGroup, int position, CheckinSignListData data) {
        view = getItemView(context, view, viewGroup);
        ViewHolder viewHolder = getViewHolder(view);

        resetViews(viewHolder);
        bindItemStyle(position, viewHolder);

        view.findViewById(R.id.ll_item_empty).setVisibility(View.GONE);
        view.findViewById(R.id.ll_item).setVisibility(View.VISIBLE);

        if (data != null) {
            viewHolder.tvLine1.setText(data.getTime());
            //拼接Tag标签
            String tagText = String.format(context.getString(R.string.checkin_homepage_intelligent_item_tag),
                    data.getFeature());
            viewHolder.tvLine2.setText(tagText);

            bindShareButton(viewHolder, position);
            bindListClick(position, viewHolder);
            if (TextUtils.isEmpty(data.getPhotoIds()) && data.getPhotoAttachments() != null
                    && data.getPhotoAttachments().size() <= 0) {
            }
        }
        return view;
    }
}

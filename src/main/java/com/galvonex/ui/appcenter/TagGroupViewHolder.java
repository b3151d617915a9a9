/*
 * Holds one tag group block: the tag name, a more link and a nested RecyclerView for that tag's
 * apps, all looked up once when the holder is created.
 */
package com.galvonex.ui.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;

public class TagGroupViewHolder extends RecyclerView.ViewHolder {
    public TextView tagNameText;
    public TextView moreText;
    public RecyclerView appListView;

    public TagGroupViewHolder(View itemView) {
        super(itemView);
        tagNameText = itemView.findViewById(R.id.tv_tag_name);
        moreText = itemView.findViewById(R.id.tv_more);
        appListView = itemView.findViewById(R.id.rv_app_list);
    }
}

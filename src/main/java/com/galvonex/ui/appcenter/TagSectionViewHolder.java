/*
 * Looks up the same three view ids as TagGroupViewHolder (tag name, more link and nested app
 * list), so both holders fit the same item layout.
 */
package com.galvonex.ui.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;

public class TagSectionViewHolder extends RecyclerView.ViewHolder {
    public TextView tagNameText;
    public TextView moreText;
    public RecyclerView appListView;

    public TagSectionViewHolder(View itemView) {
        super(itemView);
        tagNameText = itemView.findViewById(R.id.tv_tag_name);
        moreText = itemView.findViewById(R.id.tv_more);
        appListView = itemView.findViewById(R.id.rv_app_list);
    }
}

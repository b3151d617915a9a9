/*
 * Renders TitleItem rows, the section headings of the department list, for the multitype adapter.
 * onCreateViewHolder inflates the title layout, and the holder takes the small-title view from its
 * CommonListItem. onBindViewHolder only sets the heading text, so title rows have no click
 * handling.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.IndexListItemView;

public class TitleItemBinder extends me.drakeet.multitype.ItemViewBinder<TitleItem, TitleItemBinder.TitleViewHolder> {



    @Override
    protected void onBindViewHolder(@NonNull TitleViewHolder titleItemBinder, @NonNull final TitleItem titleItem) {

        titleItemBinder.titleHolder.setTitle(titleItem.getTitle());

    }

    @Override
    @NonNull
    protected TitleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {

        return createTitleViewHolder(inflater, viewGroup);
    }

    @NonNull
    protected TitleViewHolder createTitleViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {

        View v = inflater.inflate(R.layout.item_title_bean, viewGroup, false);
        return new TitleViewHolder(v);
    }


    static class TitleViewHolder extends RecyclerView.ViewHolder {

        IndexListItemView titleHolder;

        TitleViewHolder(View itemView) {
            super(itemView);
            // The holder keeps only the small-title view, found once when the row is created and
            // reused on every bind.
            titleHolder = ((CommonListItem) itemView.findViewById(R.id.title_item)).getSmallTitleHolder();
        }
    }

}

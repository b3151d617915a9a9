/*
 * Feeds the uploader row of the group file filter popup. setItems copies a list of
 * FilterAuthorItem into the adapter's own list and refreshes. onCreateViewHolder inflates a row
 * whose SenderViewHolder holds a normal and a selected layout, and onBindViewHolder fills both
 * names and shows one layout according to item.selected. A click on any row is passed unchanged to
 * the listener given to setClickListener, which decides what selection means.
 */
package com.galvonex.search.ingroup.file;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.search.file.adapter.FilterAuthorItem;
import com.galvonex.search.file.adapter.OnAuthorSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 群文件作者筛选器
 *
 */
public class FileSenderFilterAdapter extends RecyclerView.Adapter {
    /**
     * The adapter owns this copy of the entries. setItems replaces its contents instead of keeping
     * the caller's list, so later changes to that list are not shown until setItems is called
     * again.
     */
    private final List<FilterAuthorItem> items = new ArrayList<>();
    private OnAuthorSelectListener clickListener = null;

    public void setClickListener(OnAuthorSelectListener listener) {
        this.clickListener = listener;
    }

    public void bindItem(final SenderViewHolder holder, final int position) {
        if (null == holder) {
            return;
        }
        // Guards against a position past the end of the list, e.g. position 3 with 3 items, which
        // would otherwise throw from items.get.
        if (items.size() <= 0 || items.size() <= position) {
            return;
        }
        final FilterAuthorItem item = items.get(position);

        holder.normalNameView.setText(item.senderName);
        holder.selectedNameView.setText(item.senderName);

        // The entry whose sender is "other" gets no backgrounds, and its two layouts keep whatever
        // visibility they already have. Real uploaders switch between the normal and the selected
        // layout.
        if (item.sender.equals("other")) {//＋
            holder.normalItemView.setBackgroundDrawable(null);
            holder.selectedItemView.setBackgroundDrawable(null);
        } else {//文件拥有者
            holder.normalItemView.setBackgroundResource(R.drawable.bg_search_file_autor_default);
            holder.selectedItemView.setBackgroundResource(R.drawable.bg_search_file_autor_click);

            if (item.selected) {
                holder.selectedItemView.setVisibility(View.VISIBLE);
                holder.normalItemView.setVisibility(View.GONE);
            } else {
                holder.normalItemView.setVisibility(View.VISIBLE);
                holder.selectedItemView.setVisibility(View.GONE);
            }
        }

        // The listener field is read at click time, not at bind time, so a listener set after
        // binding still receives clicks. The captured item is the one bound at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAuthorSelected(item);
                }
            }
        });
    }

    /**
     * 创建item
     *
     * @param sends
     */
    public void setItems(List<FilterAuthorItem> sends) {
        // A null list leaves the current entries and display untouched, while an empty list clears
        // them.
        if (sends != null) {
            items.clear();
            items.addAll(sends);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public SenderViewHolder createItemHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_filter_sender, parent, false);
        return new SenderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SenderViewHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public class SenderViewHolder extends RecyclerView.ViewHolder {
        public TextView normalNameView, selectedNameView;
        public RelativeLayout normalItemView, selectedItemView;

        public SenderViewHolder(View itemView) {
            super(itemView);
            normalNameView = (TextView) itemView.findViewById(R.id.tv_filter_name_normal);
            selectedNameView = (TextView) itemView.findViewById(R.id.tv_filter_name_select);
            normalItemView = (RelativeLayout) itemView.findViewById(R.id.tv_filter_item_normal);
            selectedItemView = (RelativeLayout) itemView.findViewById(R.id.tv_filter_item_select);
        }
    }
}

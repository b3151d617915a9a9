/*
 * RecyclerView adapter for the author-filter list. Each row holds the sender name in both a normal
 * and a selected layout and shows just one of them, chosen by the item's selected flag. A tap
 * hands the item to the registered OnAuthorSelectListener. The adapter never changes selection
 * itself, so the owner must update the items' flags and rebind to move the highlight.
 */
package com.galvonex.search.file.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAuthorAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps its own list, but setItems copies references, so it shares the item
     * objects with the caller. Changes to their selected flags appear on the next bind.
     */
    private final List<FilterAuthorItem> items = new ArrayList<>();
    private OnAuthorSelectListener listener = null;

    public class FilterAuthorViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout filterItemRoot;
        public TextView nameNormal;
        public TextView nameSelect;
        public RelativeLayout normalItem;
        public RelativeLayout selectedItem;

        public FilterAuthorViewHolder(View itemView) {
            super(itemView);
            filterItemRoot = (RelativeLayout) itemView.findViewById(R.id.rl_search_file_filter_item);
            nameNormal = (TextView) itemView.findViewById(R.id.tv_filter_name_normal);
            nameSelect = (TextView) itemView.findViewById(R.id.tv_filter_name_select);
            normalItem = (RelativeLayout) itemView.findViewById(R.id.tv_filter_item_normal);
            selectedItem = (RelativeLayout) itemView.findViewById(R.id.tv_filter_item_select);
        }
    }

    public void bindViewHolder(FilterAuthorViewHolder holder, int position) {

        // A position outside the list leaves the row as it was, including any stale name and click
        // listener.
        if (holder != null && items.size() > 0 && items.size() > position) {
            final FilterAuthorItem item = items.get(position);
            holder.nameNormal.setText(item.senderName);
            holder.nameSelect.setText(item.senderName);
            if (item.selected) {
                holder.selectedItem.setVisibility(View.VISIBLE);
                holder.normalItem.setVisibility(View.GONE);
            } else {
                holder.normalItem.setVisibility(View.VISIBLE);
                holder.selectedItem.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after binding
                    // still receives taps.
                    if (listener != null) {
                        listener.onAuthorSelected(item);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnAuthorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the current items stay. Any other list replaces the contents and
     * triggers a full rebind.
     */
    public void setItems(List<FilterAuthorItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces FilterAuthorViewHolder
        // instances.
        bindViewHolder((FilterAuthorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public FilterAuthorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_search_file_filter_autor_item, parent, false);
        return new FilterAuthorViewHolder(view);
    }

}

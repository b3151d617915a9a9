/*
 * Shows a RecyclerView list of BaseItem rows, where each item's own type decides which holder the
 * shared HolderFactory builds and the holder fills itself from the list. RecyclerView asks
 * getItemViewType first, then onCreateViewHolder (via createItemHolder), then onBindViewHolder
 * (via bindItem). The item list is held by reference, and a null list shows zero rows.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.ui.holder.HolderFactory;

import java.util.List;

public class FileItemAdapter extends RecyclerView.Adapter {

    private Activity mActivity;
    private List<BaseItem> items;
    private BaseHolder.OnFileItemClickListener viewHolderListener;

    public FileItemAdapter(Activity activity, BaseHolder.OnFileItemClickListener viewHolderListener) {
        this.mActivity = activity;
        this.viewHolderListener = viewHolderListener;
    }

    public void bindItem(BaseHolder holder, int position) {
        if (items != null) {
            holder.bindData(items, position);
        }
    }

    /**
     * Only swaps the reference and does not notify, so the caller must call notifyDataSetChanged
     * for the RecyclerView to pick up the new rows.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
        return HolderFactory.createHolder(mActivity, parent, viewType, viewHolderListener);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every type returned by getItemType must be one that HolderFactory can build, because
        // this value is passed straight to createItemHolder as viewType.
        return items != null ? items.get(position).getItemType() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}

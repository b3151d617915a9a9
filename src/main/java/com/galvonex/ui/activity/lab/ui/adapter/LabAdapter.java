/*
 * Feeds a list of LabItem into a RecyclerView with a single row type. Each row is inflated from
 * lab_item into a LabViewHolder and bound to the item at its position, together with the one click
 * listener given to the constructor.
 */
package com.galvonex.ui.activity.lab.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hqy.yzj.R;

import java.util.List;

public class LabAdapter extends RecyclerView.Adapter {
    private List<LabItem> items;
    private LayoutInflater mLayoutInflater;
    private LabClickListener clickListener;

    public LabAdapter(Context context, List<LabItem> items, LabClickListener listener) {
        this.items = items;
        mLayoutInflater = LayoutInflater.from(context);
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createLabViewHolder is the only place holders are created in this
        // adapter.
        bindLabViewHolder((LabViewHolder) holder, position);
    }

    public void bindLabViewHolder(LabViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position), clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLabViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored, since every row uses the same layout.
     */
    public LabViewHolder createLabViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout parameters, and RecyclerView adds
        // the view itself.
        return new LabViewHolder(mLayoutInflater.inflate(R.layout.lab_item,parent,false));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return items == null ? 0 : items.size();
    }
}

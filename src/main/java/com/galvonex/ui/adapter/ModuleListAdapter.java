/*
 * Shows a mixed list of ModuleItem entries, each carrying its own view type and data.
 * ViewHolderFactory builds a BaseCommonViewHolder for each type. Binding hands the item's data and
 * position to the holder's convert. setModules replaces the list with a copy.
 */
package com.galvonex.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galvonex.ui.adapter.appcenter.BaseCommonViewHolder;
import com.galvonex.ui.adapter.appcenter.ViewHolderFactory;
import com.galvonex.ui.adapter.model.ModuleItem;

import java.util.ArrayList;
import java.util.List;

public class ModuleListAdapter extends RecyclerView.Adapter {
    private List<ModuleItem> moduleItems = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        return moduleItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return moduleItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseCommonViewHolder) holder, position);
    }

    /**
     * Payload binds go through bindHolderWithPayloads to the base class version. The base
     * RecyclerView.Adapter forwards that to the two-argument onBindViewHolder, so a payload bind
     * redraws the whole item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolderWithPayloads((BaseCommonViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseCommonViewHolder createHolder(ViewGroup parent, int viewType) {
        return ViewHolderFactory.create(viewType);
    }

    public void bindHolder(BaseCommonViewHolder holder, int position) {
        ModuleItem item = moduleItems.get(position);
        holder.convert(item.data,position);
    }

    public void bindHolderWithPayloads(BaseCommonViewHolder holder,int position, List<Object> payloads) {
        super.onBindViewHolder(holder,position,payloads);
    }

    /**
     * The list is cleared first, so passing null empties it. No notify is sent here.
     */
    public void setModules(List<ModuleItem> modules) {
        moduleItems.clear();
        if (null != modules) {
            this.moduleItems.addAll(modules);
        }
    }
}

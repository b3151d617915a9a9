/*
 * Adapts a RecyclerView for the app center. onCreateViewHolder and onBindViewHolder only forward
 * to the public createAppCenterHolder and bindItem, so those two methods are where holder creation
 * and binding live.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.ui.appcenter.AppCenterViewHolder;

public class AppCenterAdapter extends RecyclerView.Adapter {

    private Context mContext;

    public AppCenterAdapter(Context context) {
        this.mContext = context;
    }

    public AppCenterViewHolder createAppCenterHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, so RecyclerView adds the row
        // itself and applies the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_center_normal_list_item, parent, false);
        return new AppCenterViewHolder(v);
    }

    public void bindItem(AppCenterViewHolder holder, int position) {


    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AppCenterViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppCenterHolder(parent, viewType);
    }

}

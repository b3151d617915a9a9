/*
 * Plain holder, not a RecyclerView.ViewHolder, that keeps the app list RecyclerView found in a
 * given view.
 */
package com.galvonex.ui.adapter.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;

public class AppListHolder {
    public RecyclerView recyclerView;

    public AppListHolder(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_app_list);
    }
}

/*
 * Renders top-menu entries as text rows in a RecyclerView, using TopMenuPopupWindow's listener
 * type. setMenuItems copies the entries into the adapter's own list, the framework callbacks
 * forward to createMenuHolder and bindMenuItem, and a tap on a row's text passes its MenuItem to
 * the listener.
 */
package com.galvonex.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;
import com.galvonex.ui.view.TopMenuPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class TopMenuAdapter extends RecyclerView.Adapter {

    private List<ShowTopMenuData.MenuItem> menuItems = new ArrayList<>();
    private TopMenuPopupWindow.OnMenuItemClickListener menuListener;

    public static class TopMenuViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextView;
        private View filterLayout;

        public TopMenuViewHolder(final View itemView) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.tv_name);
            filterLayout = itemView.findViewById(R.id.group_filter_layout);
        }

    }

    public void bindMenuItem(TopMenuViewHolder holder, int position) {
        final ShowTopMenuData.MenuItem item = menuItems.get(position);
        holder.mTextView.setText(item.name);
        // Only the text view is clickable, and a click with no listener set does nothing.
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onItemClick(item);
                }
            }
        });
    }

    public void setMenuListener(TopMenuPopupWindow.OnMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMenuItem((TopMenuViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuHolder(parent, viewType);
    }

    /**
     * Clears, then copies, so later changes to the caller's list don't reach the adapter, and null
     * empties it. Observers are not notified, so the caller must refresh.
     */
    public void setMenuItems(List<ShowTopMenuData.MenuItem> menuItems) {
        this.menuItems.clear();
        if (menuItems != null) {
            this.menuItems.addAll(menuItems);
        }
    }

    public TopMenuViewHolder createMenuHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the parent's, with attachToRoot false.
        View v = LayoutInflater.from(MelvenixApplication.getContext())
                .inflate(R.layout.fellow_top_menu_item,parent, false);

        return new TopMenuViewHolder(v);
    }

}

/*
 * Shows ContactFolder entries as square cells, each a quarter of the screen width, in a
 * RecyclerView, and binds them through SelectableItemHolder. The SelectCallback is handed to each
 * holder when it is created, so setListener must come before the first layout. setData only swaps
 * the list, so the caller has to notify the adapter itself.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.ui.model.ContactFolder;
import com.melvenix.android.ui.groupfile.SelectableItemHolder;

import java.util.ArrayList;
import java.util.List;

public class EmotionEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private SelectCallback listener;

    private List<ContactFolder> data = new ArrayList<>();

    /**
     * The cell side in pixels, computed once from the display. For example, a 1080-pixel-wide
     * screen gives 270.
     */
    private int width;

    public EmotionEditAdapter(Context context) {
        mContext = context;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        width = metrics.widthPixels / 4;
    }

    public void setListener(SelectCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, so changes a caller makes to it show up after the next notify.
     */
    public List<ContactFolder> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactFolder item = data.get(position);
        switch (holder.getItemViewType()) {
            case 1:
                SelectableItemHolder h = (SelectableItemHolder) holder;

                // Each bind replaces the layout params with a width-by-width square. This keeps
                // recycled cells the same size.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                h.itemView.setLayoutParams(params);

                h.bind(item, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.emotion_edit_list_item_layout, parent, false);
                // The listener is captured here, so a later setListener call does not reach
                // holders that already exist.
                holder = new SelectableItemHolder(view, listener);
                break;
        }

        return holder;
    }

    /**
     * Does not call notifyDataSetChanged. The caller must do that after replacing the list.
     */
    public void setData(List<ContactFolder> data) {
        this.data = data;
    }

    public static abstract class SelectCallback<T> {

        public abstract void onSelect(T t);
    }

}

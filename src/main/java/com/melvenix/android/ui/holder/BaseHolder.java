/*
 * Base for the list's view holders, pairing a one-time view lookup with per-position data binding.
 */
package com.melvenix.android.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvenix.android.ui.filemodel.BaseItem;

import java.util.List;

public abstract class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
        // This runs before the subclass constructor body, so fields set in that body are still
        // unset inside bindViews.
        bindViews(itemView);
    }

    public abstract void bindViews(View view);

    public abstract void bindData(List<BaseItem> list, int pos);


    /**
     * The default methods do nothing, and getParameter returns null.
     */
    public abstract static class OnFileItemClickListener {
        public void onItemClick(View parent, int pos) {
        }

        public void onItemLongClick(View parent, int pos) {
        }

        public Object getParameter(String key) {
            return null;
        }
    }
}

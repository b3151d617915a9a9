package com.galvonex.ui.filelist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * App-center row whose tag views PortalActions fills into tagLayout.
 */
public abstract class AppCenterTagHolder extends RecyclerView.ViewHolder {

    public LinearLayout tagLayout;

    public AppCenterTagHolder(View itemView) {
        super(itemView);
    }
}

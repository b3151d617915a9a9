/*
 * Holds the views of one app-icon list cell; the constructor looks each view up by id once, so an
 * adapter can reuse these fields instead of searching the item layout on every bind.
 */
package com.melvenix.android.ui.app.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

public class AppIconViewHolder extends RecyclerView.ViewHolder {
    public ImageView appIcon;
    public TextView appName;
    public ImageView newButton;

    public AppIconViewHolder(View itemView) {
        super(itemView);
        appIcon = (ImageView) itemView.findViewById(R.id.ic_app_ico);
        appName = (TextView) itemView.findViewById(R.id.ic_app_name);
        newButton = (ImageView) itemView.findViewById(R.id.local_new_btn);
    }
}

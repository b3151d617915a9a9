/*
 * Caches the logo, name, add button and content container of a compact app entry once, when the
 * holder is created, so a RecyclerView adapter can fill them later without repeating findViewById
 * lookups.
 */
package com.galvonex.ui.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class AppBriefViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout contentLayout;
    public ImageView logoImage;
    public TextView nameText;
    public TextView addButton;

    public AppBriefViewHolder(View itemView) {
        super(itemView);

        logoImage = itemView.findViewById(R.id.iv_app_logo);
        nameText = itemView.findViewById(R.id.tv_app_name);
        addButton = itemView.findViewById(R.id.tv_add_btn);
        contentLayout = itemView.findViewById(R.id.rl_content);
    }
}

/*
 * Caches the logo, name and description views of an app detail row once, so a RecyclerView adapter
 * can fill them on each bind without new lookups.
 */
package com.galvonex.ui.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

public class AppDetailViewHolder extends RecyclerView.ViewHolder {
    public ImageView logoImage;
    public TextView nameText;
    public TextView detailText;

    public AppDetailViewHolder(View itemView) {
        super(itemView);

        logoImage = itemView.findViewById(R.id.iv_app_logo);
        nameText = itemView.findViewById(R.id.tv_app_name);
        detailText = itemView.findViewById(R.id.tv_detail);
    }
}

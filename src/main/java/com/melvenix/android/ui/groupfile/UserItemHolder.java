/*
 * Plain holder, not a RecyclerView.ViewHolder, keeping the icon and name views of a user item.
 */
package com.melvenix.android.ui.groupfile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

public class UserItemHolder {

    public ImageView iconView;
    public TextView nameView;

    public UserItemHolder(View itemView) {

        iconView = itemView.findViewById(R.id.iv_img);
        nameView = itemView.findViewById(R.id.tv_mid_1st_name);
    }
}

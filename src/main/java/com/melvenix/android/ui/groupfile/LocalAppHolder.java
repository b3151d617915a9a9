/*
 * Holds the icon, name, add button and delete button of a local app row. An adapter shows or wires
 * the buttons through the public fields.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

public class LocalAppHolder extends RecyclerView.ViewHolder {

    public ImageView addButton;
    public ImageView deleteButton;
    public ImageView iconView;
    public TextView nameView;

    /**
     * Both buttons are looked up here; which one is shown is left to the adapter.
     */
    public LocalAppHolder(View itemView) {
        super(itemView);

        iconView = itemView.findViewById(R.id.ic_app_ico);
        nameView = itemView.findViewById(R.id.ic_app_name);
        deleteButton = itemView.findViewById(R.id.local_del_btn);
        addButton = itemView.findViewById(R.id.local_new_btn);
    }
}

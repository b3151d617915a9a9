/*
 * Caches the views of an editable app row (a delete icon, app id and path fields, and a select
 * checkbox) so adapter code can read and fill them without repeated lookups.
 */
package com.galvonex.ui.adapter.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.hqy.yzj.R;

public class AppEditHolder extends RecyclerView.ViewHolder {
    public ImageView deleteIcon;
    public EditText appIdEdit;
    public EditText appPathEdit;
    public CheckBox selectBox;

    public AppEditHolder(View view) {
        super(view);
        deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        appIdEdit = (EditText) view.findViewById(R.id.et_app_id);
        appPathEdit = (EditText) view.findViewById(R.id.et_app_path);
        selectBox = (CheckBox) view.findViewById(R.id.cb_select);
    }
}

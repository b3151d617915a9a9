/*
 * Binds the views of an app-center list row to public fields so callers can fill them in directly.
 * The constructor does every lookup once, against the inflated row view it is given. It points the
 * inherited tagLayout field at the row's label container, and it ignores XML attributes.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class AppCenterHolder extends HighlightTagHolder {

    public ImageView logoView;
    public TextView nameView;
    public LinearLayout labelLayout;
    public TextView deleteText;
    public TextView addText;
    public ImageView rightIcon;
    public LinearLayout itemLayout;
    public View headLayout;
    public TextView typeText;
    public View bottomLine;
    public View clickableView;
    public View extraLayout;
    public View freeText;
    public View boutText;
    public View authTypeLayout;
    public TextView authTypeText;
    public ImageView authTypeIcon;

    public AppCenterHolder(Context context, View view) {
        super(context);
        // Lookups run against the row view passed in. A missing id leaves that field null rather
        // than failing here.
        itemLayout = (LinearLayout) view
                .findViewById(R.id.app_center_list_item);
        logoView = (ImageView) view
                .findViewById(R.id.app_center_list_item_logo);
        nameView = (TextView) view
                .findViewById(R.id.app_center_list_item_tv_name);
        labelLayout = (LinearLayout) view
                .findViewById(R.id.app_center_list_item_label);
        // Both names refer to the same label container, so inherited code that uses tagLayout
        // works on this row's label area.
        tagLayout = labelLayout;
        deleteText = (TextView) view
                .findViewById(R.id.app_center_list_item_tv_del);
        addText = (TextView) view
                .findViewById(R.id.app_center_list_item_tv_add);
        rightIcon = (ImageView) view
                .findViewById(R.id.app_center_list_item_right_icon);

        headLayout = view.findViewById(R.id.ll_head);
        typeText = (TextView) view.findViewById(R.id.tv_type);
        bottomLine = view.findViewById(R.id.bottom_line);
        clickableView = view.findViewById(R.id.view_clickable);
        extraLayout = view.findViewById(R.id.layout_app_extra);
        // These two are searched only inside extraLayout, so the row layout must contain
        // layout_app_extra or this line throws a NullPointerException.
        freeText = extraLayout.findViewById(R.id.tv_free);
        boutText = extraLayout.findViewById(R.id.tv_bout);
        authTypeLayout = view.findViewById(R.id.include_auth_type);
        // The same rule holds for include_auth_type, because its text and icon are looked up only
        // within that included block.
        authTypeText = (TextView) authTypeLayout.findViewById(R.id.tv_auth_type);
        authTypeIcon = (ImageView) authTypeLayout.findViewById(R.id.iv_auth_type);
    }

    /**
     * No attributes are read for this row type, so the set passed in by CommonListItem has no
     * effect here.
     */
    @Override
    public void readAttributes(AttributeSet attributeSet) {

    }
}

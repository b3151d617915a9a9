/*
 * Holds the views of one app-center row, looked up by id once at construction. bindModel toggles
 * the free, bout and authentication badges from a PortalModel. Several visibility writes there are
 * skipped when the view already has the target state.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.PortalModel;

public class AppCenterViewHolder extends TagHolder {
	public LinearLayout itemLayout;
	public ImageView logoView;
	public TextView nameText;
	public LinearLayout labelLayout;
	public View authTypeLayout;
	public TextView authTypeText;
	public ImageView authTypeIcon;

	public TextView addText;
	public TextView deleteText;
	public ImageView rightIcon;
	public View headLayout;
	public TextView typeText;
	public View bottomLine;
	public View clickableView;
	private View extraLayout;
	private View freeText;
	private View boutText;


	public AppCenterViewHolder(View view) {
		super(view);
		itemLayout = (LinearLayout) view.findViewById(R.id.app_center_list_item);
		logoView = (ImageView) view.findViewById(R.id.app_center_list_item_logo);
		nameText = (TextView) view.findViewById(R.id.app_center_list_item_tv_name);
		labelLayout = (LinearLayout) view.findViewById(R.id.app_center_list_item_label);
		// Aliases the label layout as the inherited tagLayout, so tag helpers fill this same
		// container.
		tagLayout = labelLayout;
		deleteText = (TextView) view.findViewById(R.id.app_center_list_item_tv_del);
		addText = (TextView) view.findViewById(R.id.app_center_list_item_tv_add);
		rightIcon = (ImageView) view.findViewById(R.id.app_center_list_item_right_icon);
		headLayout = view.findViewById(R.id.ll_head);
		typeText = (TextView) view.findViewById(R.id.tv_type);
		bottomLine = view.findViewById(R.id.bottom_line);
		clickableView = view.findViewById(R.id.view_clickable);
		extraLayout = view.findViewById(R.id.layout_app_extra);
		// The free and bout labels are looked up inside the extra layout, so that layout must
		// exist in the row.
		freeText = extraLayout.findViewById(R.id.tv_free);
		boutText = extraLayout.findViewById(R.id.tv_bout);
		authTypeLayout = view.findViewById(R.id.include_auth_type);
		authTypeText = (TextView) authTypeLayout.findViewById(R.id.tv_auth_type);
		authTypeIcon = (ImageView) authTypeLayout.findViewById(R.id.iv_auth_type);
	}

	public void bindModel(PortalModel model) {
		// A null model leaves every badge as the previous row set it.
		if (model != null) {
			// Hides the extra area first; it is shown again only if the free or bout flag is set.
			// For example, FIsFree 0 with fIsBout true leaves the area visible with only the bout
			// label.
			if (extraLayout.getVisibility() != View.GONE) {
				extraLayout.setVisibility(View.GONE);
			}
			if (model.FIsFree == 1) {
				if (extraLayout.getVisibility() != View.VISIBLE) {
					extraLayout.setVisibility(View.VISIBLE);
				}
				freeText.setVisibility(View.VISIBLE);
			} else {
				if (freeText.getVisibility() != View.GONE) {
					freeText.setVisibility(View.GONE);
				}
			}

			if (model.fIsBout) {
				if (extraLayout.getVisibility() != View.VISIBLE) {
					extraLayout.setVisibility(View.VISIBLE);
				}
				boutText.setVisibility(View.VISIBLE);
			} else {
				if (boutText.getVisibility() != View.GONE) {
					boutText.setVisibility(View.GONE);
				}
			}
			// authType 1 shows the official badge, 0 shows the yzj badge, and any other value
			// hides the badge area.
			if (model.authType == 1) {
				authTypeLayout.setVisibility(View.VISIBLE);
				authTypeText.setText(R.string.app_auth_official);
				authTypeIcon.setImageResource(R.drawable.app_authed_official);
			} else if (model.authType == 0) {
				authTypeLayout.setVisibility(View.VISIBLE);
				authTypeText.setText(R.string.app_auth_yzj);
				authTypeIcon.setImageResource(R.drawable.app_authed_yzj);
			} else {
				authTypeLayout.setVisibility(View.GONE);
			}
		}
	}
}

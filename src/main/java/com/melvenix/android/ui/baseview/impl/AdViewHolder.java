/*
 * Looks up the ad picture, the close button and the clickable item views by id once, from the
 * inflated ad row.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.baseview.BaseViewHolder;

public class AdViewHolder extends BaseViewHolder {
	public ImageView adPic;
	public ImageView adClose;
	public View adItem;

	public AdViewHolder(View view) {
		super(view);
		adPic = (ImageView) view.findViewById(R.id.common_ad_pic);
		adClose = (ImageView) view.findViewById(R.id.common_ad_close);
		adItem = view.findViewById(R.id.common_ad_item);
	}
}

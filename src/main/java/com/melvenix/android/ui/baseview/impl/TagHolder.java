package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.LinearLayout;

import com.melvenix.android.ui.baseview.BaseViewHolder;

/**
 * Row holder with a tag row; PortalActions.setTagViews fills tagLayout with up to three tags.
 */
public abstract class TagHolder extends BaseViewHolder {

	public LinearLayout tagLayout;

	public TagHolder(View view) {
		super(view);
	}
}

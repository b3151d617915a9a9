/*
 * Creates AppCenterViewHolder instances for PortalModel rows and declares the callback that
 * AppCenterItemTemplate invokes, with the row position and model, after an app apply finishes.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;

import com.melvenix.android.ui.baseview.ViewTemplate;
import com.dornemex.eas.eclite.model.PortalModel;

public class AppCenterTemplate extends ViewTemplate<PortalModel, AppCenterViewHolder> {

	@Override
	public AppCenterViewHolder createHolder(View view) {
		return createAppCenterViewHolder(view);
	}

	public AppCenterViewHolder createAppCenterViewHolder(View view) {
		return new AppCenterViewHolder(view);
	}
	
	public interface OnAppAddedListener {
		public void onAppAdded(int position, PortalModel model);
	}
}

/*
 * Common base type for view holders; its constructor ignores the view.
 */
package com.melvenix.android.ui.baseview;

import android.view.View;

public abstract class BaseViewHolder {
	public BaseViewHolder(View view) {
	}
}

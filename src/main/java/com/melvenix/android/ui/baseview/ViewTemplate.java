/*
 * Binds a template to a view and caches the holder it creates in the view's tag, keyed by the
 * view's own id, so later binds reuse it.
 */
package com.melvenix.android.ui.baseview;

import android.view.View;

public abstract class ViewTemplate<T, Holder> {

	protected View view;
	protected Holder holder;

	/**
	 * 绑定View到模板
	 * 
	 * @param view
	 *            当前缓存的视图
	 */
	public void bind(View view) {
		this.view = view;
		holder = (Holder) view.getTag(view.getId());
		if (holder == null) {
			holder = createHolder(view);
			view.setTag(view.getId(), holder);
		}
	}

	public abstract Holder createHolder(View view);
}

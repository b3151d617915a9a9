/*
 * ScrollView that calls its listener once each time scrolling reaches the bottom. status resets
 * when the view scrolls away, so the next arrival fires again.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	public ScrollBottomListener scrollListener;
	private boolean status;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface ScrollBottomListener {
		public void onReachBottom(View view);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Bottom means visible height plus scroll offset reaches the content range, for
			// example 800 + 1200 >= 2000.
			if (getHeight() + getScrollY() >= computeVerticalScrollRange()) {
				if (!status) {
					scrollListener.onReachBottom(MyScrollView.this);
					status = true;
				}
			} else {
				status = false;
			}
		}
	}

	public void setMyScrollListener(ScrollBottomListener listener) {
		this.scrollListener = listener;
	}

}

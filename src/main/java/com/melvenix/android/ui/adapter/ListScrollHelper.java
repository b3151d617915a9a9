/*
 * Moves a ListView to a given row by starting a smooth scroll and then, after 200 ms, jumping to
 * the row directly, so the list is placed on the target row once the animation has run.
 */
package com.melvenix.android.ui.adapter;

import android.os.Build;
import android.widget.ListView;

/**
 * 列表滚动辅助工具。
 */
public class ListScrollHelper {

	public static void scrollToTop(ListView listView) {
		scrollToPosition(listView, 0);
	}

	/**
	 * A null list is ignored; on newer SDKs two delayed jumps are queued, setSelectionFromTop and
	 * then setSelection, both after 200 ms.
	 */
	public static void scrollToPosition(final ListView listView, final int position) {
		if (listView != null) {
			ListScrollHelper.scrollToPositionFromTop(listView, position);
			listView.postDelayed(new Runnable() {
				public void run() {
					listView.setSelection(position);
				}
			}, 200);
		}
	}
	
	public static void scrollToPositionFromTop(final ListView listView, final int position) {
		ListScrollHelper.smoothScrollToPositionFromTop(listView, position);
	}
	
	/**
	 * Unlike scrollToPosition, this does not check for a null list.
	 */
	public static void setSelection(final ListView listView, final int position) {
		listView.setSelection(position);
	}

	/**
	 * 滚动到指定 index
     */
	public static void smoothScrollToPositionFromTop(final ListView listView, final int position) {
		//android sdk大于10
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// smoothScrollToPositionFromTop exists from API 11, so only those versions animate;
			// older ones jump straight to the row.
			listView.smoothScrollToPositionFromTop(position, 0);
			listView.postDelayed(new Runnable() {
				public void run() {
					listView.setSelectionFromTop(position, 0);
				}
			}, 200);
		} else {
			listView.setSelectionFromTop(position, 0);
		}
	}

}

/*
 * LinearLayout for a chat message bubble that takes every touch for itself while merge mode is on,
 * so its children get none.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChatMsgBubbleView extends LinearLayout {

	/** 是否合并模式 */
	private boolean mergeMode = false;
	
	public ChatMsgBubbleView(Context context) {
		super(context);
	}
	public ChatMsgBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true hands the rest of each gesture to this layout's own onTouchEvent.
		if (mergeMode == true) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	public void setIsMergeMode(boolean mode) {
		mergeMode = mode;
	}
}

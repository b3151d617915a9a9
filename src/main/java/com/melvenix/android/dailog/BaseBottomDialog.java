/*
 * Shows an alert-style dialog that slides up from the bottom of the screen and spans the full
 * display width. Both constructors make it cancelable by back press and by a touch outside.
 * onCreate then sets the bottom animation, bottom gravity and width. setupViews is an empty hook
 * that a subclass can override and call itself.
 */
package com.melvenix.android.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.hqy.yzj.R;

/**
 * 底部弹出的列表Dialog基类
 */
public class BaseBottomDialog extends AlertDialog {

	/**
	 * Kept for subclasses; for example, ListDialog resolves string resource ids through it.
	 */
	protected Context mContext;

	protected Window window;

	public BaseBottomDialog(Context context) {
		super(context);
		mContext = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	};
	
	public BaseBottomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	};

	/**
	 * 初始化views
	 */
	protected void setupViews() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set only in onCreate, so it stays null until the dialog has been created by its first
		// show().
		window = getWindow();

		// 设置显示动画
		window.setWindowAnimations(R.style.dialog_bottom);
		// 使其位于窗体底部
		window.setGravity(Gravity.BOTTOM);

		WindowManager manager = window.getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width becomes the display width in pixels, and the height keeps whatever the window
		// attributes already held.
		lp.width = display.getWidth();

		window.setAttributes(lp);

	}

}

/*
 * Builds a reusable dialog with a title, a scrollable content text and up to three buttons, shown
 * through one of the show methods. Each show method first calls show(), which on first display
 * runs the base onCreate and initViews so the view fields are bound. It then sets text and
 * visibility from each argument, hiding any part whose text is empty. Listeners are stored in
 * fields that the click handlers read at click time, and every click dismisses the dialog before
 * calling its listener. Gravity and maxLines are kept in fields and applied only by
 * showThreeButtonDialog and the methods that delegate to it.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.utils.Logger;

/**
 * 通用的Dialog
 */
public class CommonDialog extends DialogUtils{
	
	/**
	 * Views bound in initViews from the layout. They stay null until the dialog is first shown,
	 * which is why the setters below check for null.
	 */
	protected TextView leftButton, rightButton, centerButton;
	protected View divider;
	protected View dividerTwo;

	/**
	 * Set by the show methods and read inside the click handlers, so a later show call replaces
	 * the callbacks of an earlier one. A null listener means the click only dismisses.
	 */
	protected DialogClickListener leftListener = null;
	protected DialogClickListener centerListener = null;
	protected DialogClickListener rightListener = null;

	/**
	 * Applied to the content text on each showThreeButtonDialog call; the default centers it.
	 */
	private int gravity = Gravity.CENTER;
	/**
	 * Zero means no limit is applied. Any other value is passed to setMaxLines on the next
	 * three-button show.
	 */
	private int maxLines = 0;

	public CommonDialog(Context context){
		super(context);
	}

	/**
	 * 显示对话框
	 * @param title 标题
	 * @param resId 内容图标
	 * @param content 对话框内容
	 * @param leftTxt 左边按钮上的文本
	 * @param leftListener 左边按钮的监听器
	 * @param rightTxt 右边按钮的文本
	 * @param rightListener 右边按钮的监听器
	 */
	public void showIconDialog(String title, int resId, String content,
							   String leftTxt, DialogClickListener leftListener,
							   String rightTxt, DialogClickListener rightListener) {
		// show() must come first: on first display it triggers onCreate, which sets the layout and
		// runs initViews, so the views used below are bound. A failure is only logged and the
		// method carries on.
		try {
			show();
		} catch (Exception e) {
			Logger.info("MyDialog", "mydialog info error："+e.getMessage());
		}
		if(TextUtils.isEmpty(title)){
			setTitleVisibility(View.GONE);
		}else{
			setTitleVisibility(View.VISIBLE);
			setTitleText(title);
		}
		// The icon is drawn above the content text. An empty content clears the text but leaves
		// the content view's visibility as it was.
		setContentIcon(resId);
		if(TextUtils.isEmpty(content)){
			setContentText("");
		}else{
			setContentVisibility(View.VISIBLE);
			setContentText(content);
		}
		// With no left button, the divider between left and right is hidden and the right button
		// takes the single-button background, so it fills the row alone.
		if(TextUtils.isEmpty(leftTxt)){
			setLeftVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			setRightBackground(R.drawable.selector_mydialog_btn_single);
		}else{
			setLeftVisibility(View.VISIBLE);
			setLeftText(leftTxt);
		}
		if(TextUtils.isEmpty(rightTxt)){
			setRightVisibility(View.GONE);
		}else{
			setRightVisibility(View.VISIBLE);
			setRightText(rightTxt);
		}
		this.leftListener = leftListener;
		this.rightListener = rightListener;
	}

	/**
	 * 显示对话框
	 * @param title 标题
	 * @param content 对话框内容
	 * @param leftTxt 左边按钮上的文本
	 * @param leftListener 左边按钮的监听器
	 * @param rightTxt 右边按钮的文本
	 * @param rightListener 右边按钮的监听器
	 */
	public void showTwoButtonDialog(String title, String content,
			String leftTxt, DialogClickListener leftListener,
			String rightTxt, DialogClickListener rightListener) {
		// Passing null center text hides the center button and its divider.
		showThreeButtonDialog(title, content, leftTxt, leftListener, null, null, rightTxt, rightListener);
	}

	/**
	 * 显示三个按钮的对话框
	 * @param title 标题
	 * @param content 对话框内容
	 * @param leftTxt 左边按钮上的文本
	 * @param leftListener 左边按钮的监听器
	 * @param centerTxt 中间按钮上的文本
	 * @param centerListener 中间按钮的监听器
	 * @param rightTxt 右边按钮的文本
	 * @param rightListener 右边按钮的监听器
	 */
	public void showThreeButtonDialog(String title, String content,
	   String leftTxt, DialogClickListener leftListener,
	   String centerTxt, DialogClickListener centerListener,
	   String rightTxt, DialogClickListener rightListener) {
		try {
			show();
		} catch (Exception e) {
			Logger.info("MyDialog", "mydialog info error："+e.getMessage());
		}
		if(TextUtils.isEmpty(title)){
			setTitleVisibility(View.GONE);
		}else{
			setTitleVisibility(View.VISIBLE);
			setTitleText(title);
		}
		if(TextUtils.isEmpty(content)){
			setContentVisibility(View.GONE);
		}else{
			setContentVisibility(View.VISIBLE);
			setContentText(content);
		}
		if(TextUtils.isEmpty(leftTxt)){
			setLeftVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			setRightBackground(R.drawable.selector_mydialog_btn_single);
		}else{
			setLeftVisibility(View.VISIBLE);
			setLeftText(leftTxt);
		}
		// initViews hides the center button and its divider by default, so both are shown here
		// only when center text is given.
		if(TextUtils.isEmpty(centerTxt)){
			setCenterVisibility(View.GONE);
			dividerTwo.setVisibility(View.GONE);
		}else{
			setCenterVisibility(View.VISIBLE);
			dividerTwo.setVisibility(View.VISIBLE);
			setCenterText(centerTxt);
		}
		if(TextUtils.isEmpty(rightTxt)){
			setRightVisibility(View.GONE);
		}else{
			setRightVisibility(View.VISIBLE);
			setRightText(rightTxt);
		}
		// For example, after setMaxLines(5) the content shows at most five lines, and the
		// ScrollingMovementMethod set in initViews lets the rest be scrolled.
		contentView.setGravity(gravity);
		if(0!=maxLines){
			contentView.setMaxLines(maxLines);
		}
		this.leftListener = leftListener;
		this.centerListener = centerListener;
		this.rightListener = rightListener;
	}

	/**
	 * 显示内容左对齐的两按钮dialog
     */
	public void showTwoButtonDialogLeftAligned(String title, String content,
											   String leftTxt, DialogClickListener leftListener,
											   String rightTxt, DialogClickListener rightListener) {
		// Left alignment is set after delegating because showThreeButtonDialog re-applies the
		// stored gravity, which would otherwise overwrite it.
		showThreeButtonDialog(title, content, leftTxt, leftListener, null, null, rightTxt, rightListener);
		alignContentLeft();
	}

	public void setLeftText(String text){
		if (leftButton != null){
			leftButton.setText(text);
		}
	}

	public void setRightText(String text){
		if (rightButton != null){
			rightButton.setText(text);
		}
	}

	public void setCenterText(String text){
		if (centerButton != null){
			centerButton.setText(text);
		}
	}

	public void setLeftVisibility(int visibility){
		if (leftButton != null){
			leftButton.setVisibility(visibility);
		}
	}

	public void setRightVisibility(int visibility){
		if (rightButton != null){
			rightButton.setVisibility(visibility);
		}
	}

	public void setRightBackground(int resId){
		if (rightButton != null){
			rightButton.setBackgroundResource(resId);
		}
	}

	/**
	 * Only stored here; it takes effect on the next showThreeButtonDialog call.
	 */
	public void setGravity(int gravity){
		this.gravity=gravity;
	}

	public void setMaxLines(int maxLines){
		this.maxLines=maxLines;
	}

	public void setCenterVisibility(int visibility){
		if (centerButton != null){
			centerButton.setVisibility(visibility);
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.mydialog_btn_normal;
	}

	@Override
	public void initViews() {
		// Called from the base onCreate after the layout is set, so findViewById resolves against
		// mydialog_btn_normal.
		titleView = (TextView) findViewById(R.id.mydialog_title);
		contentView = (TextView) findViewById(R.id.mydialog_content);
		contentView.setMovementMethod(new ScrollingMovementMethod());
		leftButton = (TextView) findViewById(R.id.mydialog_btn_left);
		dividerTwo = findViewById(R.id.mydialog_btn_diver1);
		centerButton = (TextView) findViewById(R.id.mydialog_btn_center);
		divider = findViewById(R.id.mydialog_btn_diver);
		rightButton = (TextView) findViewById(R.id.mydialog_btn_right);
		dividerTwo.setVisibility(View.GONE);
		centerButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, then notifies; the listener receives the clicked button view.
				dismiss();
				if (leftListener != null)
					leftListener.onButtonClick(v);
			}
		});
		centerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (centerListener != null)
					centerListener.onButtonClick(v);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (rightListener != null)
					rightListener.onButtonClick(v);
			}
		});
	}

	/**
	 * Changes only the content view's current gravity, not the stored gravity field, so the next
	 * three-button show puts the stored gravity back.
	 */
	public void alignContentLeft(){
		if (contentView != null){
			contentView.setGravity(Gravity.LEFT);
		}
	}
}

/*
 * Shows a notice dialog with a title, scrollable content and a single right button, laid out by
 * mydialog_btn_hight. showContentDialog first calls show() so that onCreate binds the views
 * through initViews. It then hides each part whose text is empty and stores the listener, which
 * the button's click handler calls after dismissing the dialog.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.utils.Logger;

/**
 * 显示提示的对话框
 */
public class NoticeDialog extends DialogUtils{
	
	protected TextView rightButton;
	protected DialogClickListener rightListener = null;
	
	public NoticeDialog(Context context){
		super(context);
	}
	
	/**
	 *  显示对话框
	 */
	public void showContentDialog(String title, String content,
								  String rightTxt, DialogClickListener rightListener) {
		try {
			// Must run before the setters so the views are bound; a failure is only logged.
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
		if(TextUtils.isEmpty(rightTxt)){
			setRightVisibility(View.GONE);
		}else{
			setRightVisibility(View.VISIBLE);
			setRightText(rightTxt);
		}
		// Read at click time, so a later call replaces this listener. A null listener means the
		// button just dismisses.
		this.rightListener=rightListener;
	}

	public void setRightText(String text){
		if (rightButton != null){
			rightButton.setText(text);
		}
	}

	public void setRightVisibility(int visibility){
		if (rightButton != null){
			rightButton.setVisibility(visibility);
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.mydialog_btn_hight;
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.mydialog_title);
		contentView = (TextView) findViewById(R.id.mydialog_content);
		contentView.setMovementMethod(new ScrollingMovementMethod());
		rightButton = (TextView) findViewById(R.id.mydialog_btn_right);
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (rightListener != null)
					rightListener.onButtonClick(v);
			}
		});
	}

}

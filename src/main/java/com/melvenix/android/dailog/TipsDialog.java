/*
 * Shows an input dialog with a title, an edit field and left and right buttons, plus an image
 * area, an image view and a progress bar from the mydialog_btn_edit layout. showEditDialog calls
 * show() so the base onCreate binds the views through initViews, then fills in the hint, text and
 * buttons. showEditDialogLimited adds a four-character cap and reveals the image area. A text
 * watcher keeps the right button disabled while the field is empty. Either button dismisses the
 * dialog, stores the entered text in the clicked view's tag and then calls its listener.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.OsInfo;
import com.galvonex.utils.Logger;

/**
 * 带Edittext和两个按钮的对话框
 */
public class TipsDialog extends DialogUtils{
	
	protected TextView leftButton, rightButton;
	protected EditText editText;
	protected View divider;
	protected ImageView imageView;
	/**
	 * Made visible only by showEditDialogLimited when the length limit is on.
	 */
	private View imageArea;
	protected ProgressBar progressBar;

	protected DialogClickListener leftListener = null;
	protected DialogClickListener rightListener = null;

	public TipsDialog(Context context){
		super(context);
	}

	/**
	 * 显示对话框
	 * @param title 标题
	 * @param hint  edittext的提示
	 * @param text  edittext的内容
	 * @param leftTxt 左边按钮上的文本
	 * @param leftListener 左边按钮的监听器
	 * @param rightTxt 右边按钮的文本
	 * @param rightListener 右边按钮的监听器
	 * @param isPassword 密码是否以密文输入
	 */
	public void showEditDialog(String title, String hint, String text,
			   String leftTxt, DialogClickListener leftListener,
			   String rightTxt, DialogClickListener rightListener,boolean isPassword) {
		// show() must run first so initViews has bound editText and the buttons used below; a
		// failure is only logged.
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
		// Hint and text are set only when non-empty, so an empty argument keeps whatever the field
		// held before. Setting text fires the watcher, which enables the right button.
		if(!TextUtils.isEmpty(hint)){
			editText.setHint(hint);
		}
		if(!TextUtils.isEmpty(text)){
			editText.setText(text);
			OsInfo.moveCursorToEnd(editText);
		}
		//设置密码输入
		if (isPassword) {
			// Combines the text class with the password variation so the input is masked. When
			// isPassword is false, the input type is left unchanged.
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		// With no left button, the divider is hidden and the right button gets the single-button
		// background.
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
	 * @param hint  edittext的提示
	 * @param text  edittext的内容
	 * @param leftTxt 左边按钮上的文本
	 * @param leftListener 左边按钮的监听器
	 * @param rightTxt 右边按钮的文本
	 * @param rightListener 右边按钮的监听器
	 * @param isPassword 密码是否以密文输入
	 * @param Limited 输入字符长度是否受限制
	 */
	public void showEditDialogLimited(String title, String hint, String text,
									  String leftTxt, DialogClickListener leftListener,
									  String rightTxt, DialogClickListener rightListener,boolean isPassword,boolean Limited) {
		showEditDialog(title,hint,text,leftTxt,leftListener,rightTxt,rightListener,isPassword);
		// LengthFilter(4) limits the field to four characters. setFilters replaces any filters set
		// earlier on the field.
		if (Limited){
			imageArea.setVisibility(View.VISIBLE);
			InputFilter[] inputFilters = new InputFilter[1];
			inputFilters[0] = new InputFilter.LengthFilter(4);
			editText.setFilters(inputFilters);
		}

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
	 * Exposes the image view bound in initViews. Like the progress bar, it is null until the
	 * dialog has been shown once.
	 */
	public ImageView getImageView() {
		return this.imageView;
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.mydialog_btn_edit;
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.mydialog_title);
		editText = (EditText) findViewById(R.id.mydialog_edit);
		leftButton = (TextView) findViewById(R.id.mydialog_btn_left);
		divider = findViewById(R.id.mydialog_btn_diver);
		rightButton = (TextView) findViewById(R.id.mydialog_btn_right);
		imageView = (ImageView)findViewById(R.id.mydialog_iv);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);

		imageArea = findViewById(R.id.mydialog_img_area);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// The entered text is put in the button's tag so the listener can read it with
				// v.getTag(); for example, typing abc gives the tag "abc".
				v.setTag(editText.getText().toString());
				if (leftListener != null)
					leftListener.onButtonClick(v);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				v.setTag(editText.getText().toString());
				if (rightListener != null)
					rightListener.onButtonClick(v);
			}
		});
		// Starts disabled. The watcher below enables it once the field holds at least one
		// character and disables it again when the field is emptied.
		rightButton.setEnabled(false);//初始设置为不可点击的
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() <= 0){
					rightButton.setEnabled(false);
				}else{
					rightButton.setEnabled(true);
				}
			}
		});
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

}

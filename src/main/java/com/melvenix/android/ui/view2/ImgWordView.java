/*
 * Inflates the item_img_word layout into this LinearLayout, then fills its image and text children
 * from two resource ids read through the ToolBar styleable.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * 图标加文字的View
 */
public class ImgWordView extends LinearLayout {

	private ImageView iconImage;
	private TextView titleText;

	public ImgWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ImgWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ToolBar);
		// Indexes 0 and 1 are read as resource ids, with -1 meaning the attribute is absent, so
		// the matching child keeps what the inflated layout gave it.
		int titleText = a.getResourceId(0, -1);
		int icon = a.getResourceId(1, -1);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.hqy.yzj.R.layout.item_img_word, this);

		iconImage = (ImageView) findViewById(com.hqy.yzj.R.id.iv_img);
		if (icon != -1) {
			iconImage.setBackgroundResource(icon);
		}
		this.titleText = (TextView) findViewById(com.hqy.yzj.R.id.tv_mid_1st_name);
		if (titleText != -1) {
			this.titleText.setText(titleText);
		}
		// Both ids were already copied into locals, so the array can be returned to the pool here.
		a.recycle();
	}
	
	/**
	 * resId must be a color resource id, resolved through the given context, not a color value.
	 */
	public void setTextColor(Context context,int resId){
		this.titleText.setTextColor(context.getResources().getColor(resId));
	}
}

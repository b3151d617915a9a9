/*
 * A compound item that inflates its own layout into itself, finds the details container, icon and
 * text views, and forwards icon, text and color changes to them.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class FooterMenuItemButton extends LinearLayout {

	private final Context mContext;

	private LinearLayout itemDetailsLayout;
	private ImageView iconView;
	private TextView textView;

	public FooterMenuItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.act_footer_menu_item,
				this);
		// Must run after inflate, since findViewById searches the children that inflate just
		// added.
		initViews();
	}

	public FooterMenuItemButton(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.act_footer_menu_item,
				this);
		// Instances built in code get wrap_content params by default.
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		initViews();
	}

	private void initViews() {

		itemDetailsLayout = (LinearLayout) findViewById(R.id.footer_menu_item_ll_details);
		iconView = (ImageView) findViewById(R.id.footer_menu_item_icon);
		textView = (TextView) findViewById(R.id.footer_menu_item_text);
	}

	public ImageView getIconView() {
		return iconView;
	}

	public LinearLayout getItemDetailsLayout() {
		return itemDetailsLayout;
	}

	public void setIconResource(int resId) {
		iconView.setImageResource(resId);
	}

	public void setText(int id) {
		textView.setText(id);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

}

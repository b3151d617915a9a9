/*
 * Caches the views of one contact list row so an adapter can look them up once per inflated row
 * instead of on every bind.
 */
package com.melvenix.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

public class ContactViewHolder{
	
	public CommonListItemView contactInfoHolder;
	public ImageView dividerImage;
	public View titleLayout;
	public TextView titleView;
	public View memberDivider;

	
	/**
	 * The row must contain the common list item; the cast and the holder lookup fail on a layout
	 * that lacks it.
	 */
	public ContactViewHolder(View convertView) {		
		CommonListItem layout = (CommonListItem) convertView.findViewById(R.id.common_list_item);
		// Unlike the other fields, this holder is taken from the embedded list item rather than
		// found by id.
		contactInfoHolder = layout.getContactInfoHolder();
		
		dividerImage = (ImageView)convertView.findViewById(R.id.iv_listview_divider);
		titleLayout =  convertView.findViewById(R.id.titleLayout);
		titleView = (TextView) convertView.findViewById(R.id.tv_title);
		memberDivider = convertView.findViewById(R.id.common_member_item_divider);

	}
}

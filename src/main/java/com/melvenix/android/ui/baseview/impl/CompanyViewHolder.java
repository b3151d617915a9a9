/*
 * Looks up the views of a company row by id once: the avatar row wrapped as a CommonMemberHolder,
 * the horizontal member list, its scroll view, the right arrow and the outer layout.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.CommonMemberHolder;
import com.melvenix.android.ui.baseview.BaseViewHolder;
import com.melvenix.android.ui.view2.HorizontalListView;

/**
 * 常用的Company对象
 */
public class CompanyViewHolder extends BaseViewHolder {
	
	public CommonMemberHolder companyItem;

	public HorizontalListView companyUsers;
    public HorizontalScrollView scrollView;
	public ImageView rightArrow;
	public LinearLayout companyLayout;

	public CompanyViewHolder(View view) {
		super(view);
		companyItem = CommonMemberHolder.from(view.findViewById(R.id.common_item_withavatar));
		// The avatar row is marked checked as soon as the holder is built, before any data is
		// bound.
		companyItem.setChecked(true);
		companyUsers = (HorizontalListView)view.findViewById(R.id.find_company_horizontal);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.find_company_hsv);
		rightArrow = (ImageView) view.findViewById(R.id.find_company_h_right);
		companyLayout = (LinearLayout) view.findViewById(R.id.find_company_layout);
	}
    
}

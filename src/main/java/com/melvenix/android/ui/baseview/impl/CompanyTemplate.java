/*
 * Fills a company row from a CompanyNetwork through one shared template that getInstance rebinds
 * to each view. bindCompany shows a horizontal member list and the hit count when users is
 * present, and otherwise hides the count. It then sets the avatar, name and right icon.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.adapter.MemberAdapter;
import com.melvenix.android.ui.baseview.ViewTemplate;

public class CompanyTemplate extends ViewTemplate<CompanyNetwork, CompanyViewHolder> {

	private static CompanyTemplate instance = null;

	public static CompanyTemplate getInstance(View view) {
		if (instance == null) {
			instance = new CompanyTemplate();
		}
		instance.bind(view);
		return instance;
	}
	/**
	 * company must be non-null; a new adapter is built on every bind.
	 */
	public void bindCompany(int position, CompanyNetwork company) {
		if (company.users != null) {
			MemberAdapter adapter = new MemberAdapter(view.getContext(), company.users);
			holder.companyUsers.setAdapter(adapter);
			// 人数不多时隐藏指示箭头
			if (adapter.getCount() <= 6) {
				// With 6 members the arrow hides and with 7 it shows, counted from the adapter
				// rather than from users.
				holder.rightArrow.setVisibility(View.GONE);
			} else {
				holder.rightArrow.setVisibility(View.VISIBLE);
			}
			holder.companyItem.departmentView.setVisibility(View.VISIBLE);
			holder.companyItem.departmentView.setText(view.getContext().getString(R.string.find_company_tips_users_count, company.hitcount));
		} else {
			// INVISIBLE rather than GONE keeps the count's space in the layout.
			holder.companyItem.departmentView.setVisibility(View.INVISIBLE);
		}

		ImageLoader.loadImageDefaultSize(MelvenixApplication.getContext(), company.networkPhotoUrl, holder.companyItem.avatarView, R.drawable.changeteam_tip_placeholder);
		holder.companyItem.nameView.setText(company.networkName);
		holder.companyItem.timeView.setVisibility(View.GONE);
		holder.companyItem.showRightIcon();
		
	}
	
	@Override
	public CompanyViewHolder createHolder(View view) {
		return createViewHolder(view);
	}
	
	public CompanyViewHolder createViewHolder(View view) {
		return new CompanyViewHolder(view);
	}
	
}

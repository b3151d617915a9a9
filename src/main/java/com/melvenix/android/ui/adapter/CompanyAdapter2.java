/*
 * Supplies a list of CompanyNetwork entries to a list view. Each row is inflated from
 * act_find_company_item once and then reused, and CompanyTemplate binds the position and entry
 * into it on every call to getView.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hqy.yzj.R;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.ui.baseview.impl.CompanyTemplate;

import java.util.List;

public class CompanyAdapter2 extends BaseAdapter {

	private List<CompanyNetwork> companies;
	private LayoutInflater mInflater;

	public CompanyAdapter2(Context context, List<CompanyNetwork> companies) {
		mInflater = LayoutInflater.from(context);
		this.companies = companies;
	}

	public CompanyNetwork getCompany(int position) {

		return companies.get(position);

	}

	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public Object getItem(int position) {
		return getCompany(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.act_find_company_item, null);
		}
		// Binding runs on every call, for reused and new views alike, so a recycled row never
		// keeps the company of its earlier position.
		CompanyTemplate.getInstance(convertView).bindCompany(position,companies.get(position));
		return convertView;

	}
}

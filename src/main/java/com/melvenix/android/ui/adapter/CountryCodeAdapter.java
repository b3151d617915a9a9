/*
 * Binds country code items into list rows and reuses a holder stored in each row's tag. It shows
 * the first-letter header only on the first row and wherever the letter differs from the previous
 * item.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.common.adapter.BaseListAdapter;
import com.dornemex.eas.eclite.model.CodeNameItem;

public class CountryCodeAdapter extends BaseListAdapter<CodeNameItem> {

	public CountryCodeAdapter(Activity context) {
		super(context, R.layout.act_login_country_code_listitem);
	}

	@Override
	protected void bindView(CodeNameItem item, View convertView, int position) {

		CountryViewHolder holder = (CountryViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new CountryViewHolder(convertView);
			convertView.setTag(holder);
		}

		holder.codeView.setText(item.code);
		holder.countryView.setText(item.name);
		// The header is hidden first so a recycled row that showed it does not keep it; it is
		// shown again below only when needed.
		holder.firstLetterView.setVisibility(View.GONE);
		holder.firstLetterView.setText(item.firstLetter);

		// Example: items A, A, B give row 0 header "A", row 1 none, row 2 header "B". A previous
		// item with a null letter leaves the header hidden.
		if (position - 1 >= 0) {
			CodeNameItem item1 = getItem(position - 1);
			if (item1 != null && item1.firstLetter != null
					&& !item1.firstLetter.equals(item.firstLetter)) {
				holder.firstLetterView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.firstLetterView.setVisibility(View.VISIBLE);
		}
	}

	private class CountryViewHolder {
		public TextView firstLetterView;
		public TextView countryView;
		public TextView codeView;

		public CountryViewHolder(View convertView) {
			firstLetterView = (TextView) convertView
					.findViewById(R.id.tv_first_letter);
			countryView = (TextView) convertView.findViewById(R.id.tv_country);
			codeView = (TextView) convertView.findViewById(R.id.tv_code);
		}
	}

}

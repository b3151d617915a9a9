/*
 * Fills a ListView with one row per PersonJobInfo, showing its company name and a check icon on
 * each row whose company name equals the one passed to setCurrentCompanyName. Rows are recycled
 * through a CompanyViewHolder kept in the view tag, so each getView call only rebinds the text and
 * the icon visibility.
 */
package com.galvonex.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.contact.domain.PersonJobInfo;

import java.util.List;

public class CompanyListAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor is stored directly, so getCount and getView always read
     * the caller's current list.
     */
    private List<PersonJobInfo> companies;
    private Context context;
    /**
     * Null or empty means no row shows the check icon.
     */
    private String currentCompanyName;

    public CompanyListAdapter(Context context, List<PersonJobInfo> companies) {
        this.context = context;
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        CompanyViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.personal_workstatus_item, null);
            holder = new CompanyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CompanyViewHolder) view.getTag();
        }

        PersonJobInfo info = companies.get(position);
        holder.companyName.setText(info.getCompanyName());
        // The icon is hidden first because a recycled row may still show the check from the
        // company it displayed before.
        holder.checkIcon.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(currentCompanyName) && currentCompanyName.equals(info.getCompanyName())) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Only the field changes, so rows already drawn update after the caller calls
     * notifyDataSetChanged.
     */
    public void setCurrentCompanyName(String currentCompanyName) {
        this.currentCompanyName = currentCompanyName;
    }

    public class CompanyViewHolder {
        private TextView companyName;
        private ImageView checkIcon;

        public CompanyViewHolder(View view) {
            companyName = (TextView) view.findViewById(R.id.tv_workStatus);
            checkIcon = (ImageView) view.findViewById(R.id.iv_check);
        }
    }
}

/*
 * Feeds a ListView-style widget with company search results held in a list the caller supplies.
 * getView reuses recycled rows through a view holder stored in the view's tag, then writes each
 * company's networkName with the current search keyword highlighted. setKeyword only stores the
 * keyword, and rows pick it up the next time they are bound.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.util.ActivityUtils;

import java.util.List;

public class CompanySearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CompanyNetwork> companies;
    /**
     * Null until setKeyword is called; it is passed as given to ActivityUtils.highlightText.
     */
    private String searchKeyword = null;

    public CompanySearchAdapter(Context mContext, List<CompanyNetwork> companies) {
        this.mInflater = LayoutInflater.from(mContext);
        // The list is kept by reference, so changes the caller makes to it show up after the next
        // data-set notification.
        this.companies = companies;
    }

    public CompanyNetwork getCompany(int index) {
        return companies.get(index);
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return getCompany(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // The row position doubles as the id, so ids do not stay with a company when the list
        // changes.
        return paramInt;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

        CompanyViewHolder holder;

        // A new row is inflated and given a holder only when there is no view to recycle; recycled
        // rows return their holder from the tag.
        if (paramView == null) {
            paramView = mInflater.inflate(R.layout.act_find_company_search_item, null);
            holder = new CompanyViewHolder(paramView);
            paramView.setTag(holder);
        } else {
            holder = (CompanyViewHolder) paramView.getTag();
        }

        CompanyNetwork cn = companies.get(paramInt);

        // Only the name view is written; the count and arrow views found by the holder keep
        // whatever the layout gives them.
        ActivityUtils.highlightText(holder.companyNameView, cn.networkName, searchKeyword);

        return paramView;
    }

    private class CompanyViewHolder {

        TextView companyNameView;
        TextView companyCountView;
        ImageView arrowView;

        public CompanyViewHolder(View rootView) {

            companyNameView = (TextView) rootView.findViewById(R.id.find_company_search_item_tv_result);
            companyCountView = (TextView) rootView.findViewById(R.id.find_company_search_item_tv_count);
            arrowView = (ImageView) rootView.findViewById(R.id.find_company_h_right);
        }
    }

    public void setKeyword(String keyword) {
        searchKeyword = keyword;
    }

}

package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.Industry;

import java.util.List;

/**
 * One row a name, for the industry, industry-type and scale lists of ShowIndustryAndTypesActivity.
 * It keeps the caller's list, which the screen fills and then notifies.
 */
public class IndustryAdapter extends BaseAdapter {

    private final List<Industry> items;
    private final Context context;

    public IndustryAdapter(List<Industry> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Industry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_industry, parent, false);
        }
        Industry item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_industry_name)).setText(item == null ? "" : item.name);
        return convertView;
    }
}

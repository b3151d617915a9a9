/*
 * Shows each string of the caller's list as one text row, reusing a holder stored in the row tag.
 * Count and items read the list on every call, so it must be non-null, and the caller notifies
 * after changing it.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hqy.yzj.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {
	private Context mContext;
    private List<String> items;

	public StringListAdapter(Context context, List<String> items) {
		mContext = context;
		this.items = items;
	}

	@Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StringViewHolder holder = null;
		
		if (null == convertView) {
			// Inflated without a parent, so the parent's layout params are not applied to the new
			// row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_list_item, null);			
			holder = new StringViewHolder();
			holder.label = (TextView)convertView.findViewById(R.id.dialog_bottom_list_item_tv);

			convertView.setTag(holder);
		} else {
			holder = (StringViewHolder) convertView.getTag();
		}
		
		String item = items.get(position);
		// Text is set on every bind, so a recycled row always shows its current string.
		holder.label.setText(item);
		return convertView;
	}
	
	private class StringViewHolder {
		TextView label;
	}

}

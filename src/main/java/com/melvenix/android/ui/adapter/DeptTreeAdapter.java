/*
 * Shows a list of departments with position-based styling: the first row has no arrow, middle rows
 * show an arrow, and the last row uses another color on a transparent background. Rows are
 * recycled through a holder kept in the view tag. Taps on a row background go to the
 * DeptTreeListener with the item and its position. setListener must be called before rows can be
 * tapped, since the click handler calls the listener directly.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.List;

public class DeptTreeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private DeptTreeListener listener = null;
	
	private Context context;

	private List<OrgInfo> orgList;
	private boolean selectable = true;
	
	public DeptTreeAdapter(Context context, List<OrgInfo> orgList) {
		this.context = context;
		this.orgList = orgList;

		this.mInflater = LayoutInflater.from(context);
	}

	public void setListener(DeptTreeListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Count follows the caller's list, which must be non-null.
		return orgList.size();
	}

	@Override
	public Object getItem(int position) {
		return orgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeptTreeViewHolder treeHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.department_tree_item, parent, false);
			treeHolder = new DeptTreeViewHolder(convertView);
			convertView.setTag(treeHolder);
		} else {
			treeHolder = (DeptTreeViewHolder) convertView.getTag();
		}
		OrgInfo group = orgList.get(position);
		// A null item leaves the recycled row's previous name in place.
		if (group != null) {
			treeHolder.nameView.setText(group.getName());
		}
		// Position 0 is tested first, so in a one-item list that row gets the first-row style, not
		// the last-row one. Example with three items: row 0 has no arrow and color fc5, row 1 an
		// arrow and fc5, row 2 no arrow, fc1 and a transparent background.
		if (position == 0) {
			treeHolder.arrowView.setVisibility(View.GONE);
			treeHolder.nameView.setTextColor(context.getResources().getColor(R.color.fc5));
			treeHolder.treeBg.setBackgroundResource(R.drawable.selector_navor_horizionlistview_item);
		} else if (position == getCount() - 1) {
			treeHolder.nameView.setTextColor(context.getResources().getColor(R.color.fc1));
            treeHolder.treeBg.setBackgroundResource(R.drawable.transparent_background);
            treeHolder.arrowView.setVisibility(View.GONE);
		} else {
			treeHolder.nameView
					.setTextColor(context.getResources().getColor(R.color.fc5));
			treeHolder.arrowView.setVisibility(View.VISIBLE);
			 treeHolder.treeBg.setBackgroundResource(R.drawable.selector_navor_horizionlistview_item);
		}
		// The clickable, enabled and focusable flags are set on every bind because a recycled row
		// keeps what its last bind set.
		if (selectable) {
			treeHolder.treeBg.setClickable(true);
			treeHolder.treeBg.setEnabled(true);
			treeHolder.treeBg.setFocusable(true);

		} else {
			treeHolder.treeBg.setClickable(false);
			treeHolder.treeBg.setEnabled(false);
			treeHolder.treeBg.setFocusable(false);
		}

		// A new listener is made on each bind so it captures this row's position; the item is read
		// from the list at click time, so it is whatever is at that index then.
		treeHolder.treeBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDeptClick(orgList.get(position), position);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's name, arrow and clickable background, looked up once when the row is
	 * inflated.
	 */
	class DeptTreeViewHolder {
		TextView nameView;
		ImageView arrowView;
		LinearLayout treeBg;

		public DeptTreeViewHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.tv_depname);
			arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
			treeBg = (LinearLayout) convertView
					.findViewById(R.id.ll_dept_tree_bg);
		}
	}

	public interface DeptTreeListener {

		void onDeptClick(OrgInfo group, int position);
	}
}

/*
 * Renders departments as rows whose style depends on position: the first has no arrow, middle rows
 * show an arrow, and the last uses another color on a transparent background. getView recycles
 * rows through a holder in the view tag and reads items from the list given to the constructor.
 * Taps on a row background go to the DeptListListener, which must be set before any tap because
 * the click handler calls it directly.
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

public class DeptTreeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private DeptListListener listener = null;
	
	private Context context;

	private List<OrgInfo> orgList;
	private boolean selectable = true;
	
	public DeptTreeListAdapter(Context context, List<OrgInfo> orgList) {
		this.context = context;
		this.orgList = orgList;

		this.mInflater = LayoutInflater.from(context);
	}

	public void setListener(DeptListListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// orgList must be non-null; count follows its current size.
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
		DeptListViewHolder treeHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.department_tree_item, parent, false);
			treeHolder = new DeptListViewHolder(convertView);
			convertView.setTag(treeHolder);
		} else {
			treeHolder = (DeptListViewHolder) convertView.getTag();
		}
		OrgInfo group = orgList.get(position);
		// A null item leaves the previous name on a recycled row.
		if (group != null) {
			treeHolder.nameView.setText(group.getName());
		}
		// Position 0 is checked before the last position, so a single row gets the first-row
		// style. For four items, rows 1 and 2 show the arrow, and only row 3 gets color fc1 and
		// the transparent background.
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
		// All three flags are written on each bind because a recycled row keeps the state from its
		// previous bind.
		if (selectable) {
			treeHolder.treeBg.setClickable(true);
			treeHolder.treeBg.setEnabled(true);
			treeHolder.treeBg.setFocusable(true);

		} else {
			treeHolder.treeBg.setClickable(false);
			treeHolder.treeBg.setEnabled(false);
			treeHolder.treeBg.setFocusable(false);
		}

		// The listener is rebuilt on every bind so it captures the current position; the item is
		// fetched at click time from whatever the list holds at that index.
		treeHolder.treeBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDeptClick(orgList.get(position), position);
			}
		});
		return convertView;
	}

	/**
	 * Caches the name, arrow and background views of one row when it is inflated.
	 */
	class DeptListViewHolder {
		TextView nameView;
		ImageView arrowView;
		LinearLayout treeBg;

		public DeptListViewHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.tv_depname);
			arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
			treeBg = (LinearLayout) convertView
					.findViewById(R.id.ll_dept_tree_bg);
		}
	}

	public interface DeptListListener {

		void onDeptClick(OrgInfo group, int position);
	}
}

package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ReportEntry;

import java.util.List;

/**
 * Shows a list of report entries, each with a title and a check icon drawn from its isCheck flag.
 * getView reuses rows through a VisitViewHolder in the tag, and getCheckedVisit scans the same
 * list to return the selected entry. The list is a public field, so callers may change it directly
 * and then call notifyDataSetChanged; getCount needs it to be non-null.
 */
public class VisitListAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater mInflater;
	public List<ReportEntry> visits;

	public VisitListAdapter(Context ctx, List<ReportEntry> visits) {
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
		this.visits = visits;
	}

	/**
	 * Returns the first entry with isCheck set, scanning from index 0. It returns null for a null
	 * or empty list or when nothing is checked. If several entries are checked, the lowest index
	 * wins.
	 */
	public ReportEntry getCheckedVisit() {
		if (visits == null || visits.isEmpty()) {
			return null;
		}
		for (int i = 0; i < visits.size(); i++) {
			if (visits.get(i).isCheck) {
				return visits.get(i);
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return this.visits.size();
	}

	@Override
	public Object getItem(int position) {
		return this.visits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VisitViewHolder visitViewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_visit_item, null);
			visitViewHolder = new VisitViewHolder(convertView);
			convertView.setTag(visitViewHolder);
		} else {
			visitViewHolder = (VisitViewHolder) convertView.getTag();
		}

		final ReportEntry visit = visits.get(position);
		// The check icon is set as the view background rather than its image, and both states are
		// set, so recycled rows show the current flag.
		if (visit.isCheck) {
			visitViewHolder.checkIcon.setBackgroundResource(R.drawable.common_select_check);
		} else {
			visitViewHolder.checkIcon.setBackgroundResource(R.drawable.common_select_uncheck);
		}
		visitViewHolder.title.setText(visit.getTitle());
		return convertView;
	}

	public class VisitViewHolder {
		public TextView title;
		public ImageView checkIcon;

		public VisitViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.tv_visit_title);
			checkIcon = (ImageView) view.findViewById(R.id.im_visit_check);
		}
	}
}

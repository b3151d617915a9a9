/*
 * Draws a flat list of ContactRole rows grouped by role type. A type header appears where the type
 * differs from the row above, and only when more than one role type exists. A bottom divider
 * separates rows of the same type. Check icons show whether a role is in selectedRoles, and they
 * are visible only when showCheck is set. Taps on a row's click area go to OnRoleSelectListener.
 * All lists are held by reference, so callers change them and then call notifyDataSetChanged.
 */
package com.galvonex.contact.role.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.contact.domain.ContactRole;
import com.galvonex.contact.domain.RoleTypeRoles;

import java.util.List;

public class RoleAdapter extends BaseAdapter {
	private Context				context;

	private List<ContactRole>	roles;

	private List<RoleTypeRoles>	roleTypes;

	private OnRoleSelectListener listener;

	/**
	 * currentRoleType, prevRoleType and nextRoleType are scratch values rewritten for every row in
	 * getView; they hold no state between calls.
	 */
	private String				currentRoleType;

	private String				prevRoleType;

	private String				nextRoleType;

	private boolean				showCheck;

	/**
	 * May be null or empty, and then every row shows the unchecked icon.
	 */
	private List<ContactRole>	selectedRoles;

	public RoleAdapter(Context context, List<ContactRole> roles, List<RoleTypeRoles> roleTypes,
			List<ContactRole> selectedRoles) {
		this.context = context;
		this.roles = roles;
		this.roleTypes = roleTypes;
		this.selectedRoles = selectedRoles;
	}
	
	
	public void setListener(OnRoleSelectListener listener) {
		this.listener = listener;
	}



	@Override
	public int getCount() {
		return roles.size();
	}

	@Override
	public Object getItem(int position) {
		return roles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		if (convertView == null) {
			// A new row is inflated and its ViewHolder is stored as the tag; recycled rows reuse
			// that holder instead of calling findViewById again.
			convertView = LayoutInflater.from(context).inflate(R.layout.role_listview_item, null);
			hold = new ViewHolder(convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		// First pass only; the header visibility is decided again after the neighbouring types are
		// read.
		if (roleTypes.size() <= 1) {
			hold.roleTypeRoot.setVisibility(View.GONE);
		} else {
			hold.roleTypeRoot.setVisibility(View.VISIBLE);
		}

		final ContactRole role = roles.get(position);
		hold.dividerTitle.setText(role.getBelongRoleType());
		hold.countText.setText(""+role.getPersonCount());
		hold.roleNameText.setText(role.getRolename());
		if(showCheck){
			hold.checkRoot.setVisibility(View.VISIBLE);
			hold.checkIcon.setVisibility(View.VISIBLE);
		}else{
			hold.checkRoot.setVisibility(View.GONE);
			hold.checkIcon.setVisibility(View.GONE);
		}
		
		// Prefixing with "" makes currentRoleType non-null, so the equals calls below cannot
		// throw.
		currentRoleType = "" + role.getBelongRoleType();
		// The first row compares against "", so it gets a header unless its own type is "".
		if ((position - 1) < 0) {
			prevRoleType = "";
		} else {
			prevRoleType = roles.get(position - 1).getBelongRoleType();
		}
		if ((position + 1) >= roles.size()) {
			nextRoleType = "";
		} else {
			nextRoleType = roles.get(position + 1).getBelongRoleType();
		}
		// With more than one type, the header shows only where the type changes from the row above.
		// With types A, A, B the headers show on rows 0 and 2.
		if (roleTypes.size() <= 1 || currentRoleType.equals(prevRoleType)) {
			hold.roleTypeRoot.setVisibility(View.GONE);
		} else {
			hold.roleTypeRoot.setVisibility(View.VISIBLE);
		}

		// For types A, A, B, rows 0 and 1 match their next row, so row 0 shows the divider; row 1
		// differs from B, and row 2 is last and compares against "", so both hide it.
		if (currentRoleType.equals(nextRoleType)) {
			hold.dividerBottom.setVisibility(View.VISIBLE);
		} else {
			hold.dividerBottom.setVisibility(View.GONE);
		}
		if(selectedRoles != null && !selectedRoles.isEmpty()){
			// Membership uses ContactRole.equals through List.contains.
			if(selectedRoles.contains(role)){
				hold.checkIcon.setImageResource(R.drawable.common_select_check);
			}else{
				hold.checkIcon.setImageResource(R.drawable.common_select_uncheck);
			}
		}else{
			hold.checkIcon.setImageResource(R.drawable.common_select_uncheck);
		}
		// The listener is set again on every bind, so a recycled row reports the role it now
		// shows.
		hold.searchClickRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored until setListener has been called.
				if(listener != null)listener.onRoleSelected(role);
			}
		});
		return convertView;
	}

	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
	}

	/**
	 * Holds the row's child views so getView can reach them through the tag.
	 */
	public class ViewHolder {
		private LinearLayout	checkRoot;
		private LinearLayout searchClickRoot;
		private LinearLayout	roleTypeRoot;

		private TextView		dividerTitle;

		private TextView		roleNameText;
		private ImageView		checkIcon;

		private TextView		countText;

		private View			dividerBottom;

		public ViewHolder(View convertView) {
			checkRoot = (LinearLayout) convertView.findViewById(R.id.ll_check_root);
			searchClickRoot = (LinearLayout) convertView.findViewById(R.id.ll_search_clicked_root);
			roleTypeRoot = (LinearLayout) convertView.findViewById(R.id.ll_roletype_root);

			dividerTitle = (TextView) convertView.findViewById(R.id.tv_divider_title);

			roleNameText = (TextView) convertView.findViewById(R.id.tv_rolename);
			checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);

			countText = (TextView) convertView.findViewById(R.id.tv_count);

			dividerBottom = convertView.findViewById(R.id.divider_bottom);
		}
	}
	
	/**
	 * Receives the role whose row was tapped, whether or not check icons are visible.
	 */
	public interface OnRoleSelectListener{
		public void onRoleSelected(ContactRole role);
	}
}

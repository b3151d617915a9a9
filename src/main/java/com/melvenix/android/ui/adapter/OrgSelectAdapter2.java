/*
 * Lists departments for selection, with name, optional person count, an arrow for non-leaf nodes
 * and a check icon. The check mark comes from checkedList in multi-select mode or selectedPosition
 * in single-select mode, and a non-empty selectedId then overrides both. Taps on the icon or the
 * row record the position and call OrgSelectListener; the adapter does not redraw itself, so the
 * caller updates the data and refreshes. In selectMode 1 the check icon shows only on rows whose
 * businessUnit is "1".
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.ui.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrgSelectAdapter2 extends BaseAdapter {
	private Context mContext;
	private OrgSelectListener listener;
	private List<OrgInfo> orgList;
	/**
	 * -1 means nothing is selected; it is reset on every new list.
	 */
	int selectedPosition = -1;
	private boolean multiSelect = false;
	/**
	 * Contents are held by reference, so check marks follow the caller's list as it changes.
	 */
	private ArrayList<OrgInfo> checkedList;
	/**
	 * When non-empty, it alone decides which row is checked, in either mode.
	 */
	private String selectedId;
	private int selectMode = 0;//0全类型选择,1为只选择单位

	public OrgSelectAdapter2(Context context,boolean multiSelect,ArrayList<OrgInfo> checkedList, int selectMode) {
		mContext = context;
		this.multiSelect=multiSelect;
		this.checkedList=checkedList;
		this.selectMode=selectMode;
	}

	public void setOnOrgSelectListener(OrgSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * The first call keeps the caller's list itself; later calls clear that same list and copy the
	 * new contents into it, so the first list passed is modified. A null argument after the first
	 * call makes addAll throw. Nothing is notified here.
	 */
	public void setOrgList(List<OrgInfo> orgList) {
		if (this.orgList != null) {
			this.orgList.clear();
			this.orgList.addAll(orgList);
		} else {
			this.orgList = orgList;
		}
		selectedPosition = -1;
	}

	@Override
	public int getCount() {
		// Before setOrgList is called the adapter reports no rows.
		return orgList != null ? orgList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orgList != null ? orgList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getView needs a list set, since it indexes orgList without a null check.
		final OrgInfo org = orgList.get(position);
		OrgViewHolder holder = null;

		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.department_select_item, null);

			holder = new OrgViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.common_member_item_tv_name);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_check);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_righticon);
			holder.countView = (TextView) convertView.findViewById(R.id.common_org_item_tv_count);

			// This keyed tag is set again on every bind below, so only the holder tag matters for
			// reuse.
			convertView.setTag(R.id.common_member_it,position);
			convertView.setTag(holder);
		} else {
			holder = (OrgViewHolder) convertView.getTag();
		}

		String orgId = org.id;
		String orgParentId = org.parentId;
		final String orgName = org.name;
		final boolean orgIsLeaf = org.isLeaf;
		final String orgPersonCount = org.personCount;
		// Empty names clear the text so a recycled row does not keep the last name.
		if(!StringUtils.isEmpty(orgName)){
			holder.nameView.setText(orgName.trim());
		}else {
			holder.nameView.setText("");
		}
		if(StringUtils.isEmpty(orgPersonCount)){
			holder.countView.setVisibility(View.GONE);
		}else {
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText(orgPersonCount);
		}

		// INVISIBLE rather than GONE keeps the row's layout the same width for leaf and non-leaf
		// nodes.
		holder.arrowIcon.setVisibility(orgIsLeaf ? View.INVISIBLE : View.VISIBLE);

		// 若当前节点被勾选，则勾选，否则为取消勾选状态
        convertView.setTag(R.id.common_member_it, position);
        // cur is read back from the tag just written, so it always equals position.
        int cur = Integer.parseInt(String.valueOf(convertView
                .getTag(R.id.common_member_it)));
        // Multi-select compares with checkedList.contains, so OrgInfo equality decides the mark; a
        // null checkedList leaves the recycled icon as it was.
        if (multiSelect) {
            if (checkedList != null) {
                if (checkedList.contains(org)) {
                    holder.checkIcon.setImageResource(R.drawable.common_select_check);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.common_select_uncheck);
                }
            }
        } else {
			if (selectedPosition != -1) {
				if (selectedPosition == cur) {
					holder.checkIcon.setImageResource(R.drawable.common_select_check);
				} else {
					holder.checkIcon.setImageResource(R.drawable.common_select_uncheck);
				}

			} else {
				holder.checkIcon.setImageResource(R.drawable.common_select_uncheck);
			}
		}

		//外部指定要选中的项
        if(!StringUtils.isEmpty(selectedId)){
            // org.id must be non-null whenever selectedId is set. Example: selectedId "12" marks
            // only the row whose id is "12" and unmarks all others.
            if(org.id.equals(selectedId)){
                holder.checkIcon.setImageResource(R.drawable.common_select_check);
            }else{
                holder.checkIcon.setImageResource(R.drawable.common_select_uncheck);
            }
        }else{
            // With no selectedId, single-select rows are all unmarked here, so in that mode the
            // shown mark comes only from selectedId.
            if(!multiSelect){
                holder.checkIcon.setImageResource(R.drawable.common_select_uncheck);
            }
        }

        if(selectMode == 1) {
			// The icon is hidden with INVISIBLE so rows keep the same layout whether or not they
			// can be chosen.
			if(!TextUtils.isEmpty(org.businessUnit) && "1".equals(org.businessUnit)) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.checkIcon.setVisibility(View.VISIBLE);
		}



		// Both handlers store the tapped position before calling the listener, so a redraw the
		// listener triggers sees the new selectedPosition.
		holder.checkIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = position;
				if (listener != null) {
					listener.onOrgSelected(org);
				}
			}
		});

		// The row tap also passes isLeaf, which lets the listener tell a leaf from a node with
		// children.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = position;
				if (listener != null) {
					listener.onOrgItemClick(org, orgIsLeaf);
				}
			}
		});

		return convertView;
	}

	public interface OrgSelectListener {

		void onOrgSelected(OrgInfo org);

		void onOrgItemClick(OrgInfo org,boolean isLeaf);
	}

	public class OrgViewHolder {
		TextView nameView;
		ImageView arrowIcon;
		ImageView checkIcon;
		TextView countView;
	}

	/**
	 * Takes effect on the next bind; null or empty returns check marks to the mode-based rules.
	 */
	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}
}

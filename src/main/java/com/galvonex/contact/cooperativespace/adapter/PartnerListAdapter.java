/*
 * Adapts a list of CooperativePerson entries to rows of the same role list-item layout, showing
 * the partner name and the user count. Each row's holder is stored in its tag and reused when
 * Android recycles the row. The role-type header, the check area and the check icon are hidden on
 * every row, and the bottom divider is hidden only on the last row.
 */
package com.galvonex.contact.cooperativespace.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.contact.domain.CooperativePerson;

import java.util.List;

/**
 * 合作伙伴列表 PartnerListAdapter，显示伙伴名称与人数
 */
public class PartnerListAdapter extends BaseAdapter {
    /**
     * Kept by reference as passed in, with no copy. getCount, getItem and getView all read it, so
     * the caller must call notifyDataSetChanged after changing it.
     */
    private List<CooperativePerson> roleList;
    private Context mContext;

    public PartnerListAdapter(Context mContext, List<CooperativePerson> roleList) {
        this.mContext = mContext;
        this.roleList = roleList;
    }


    @Override
    public int getCount() {
        return roleList.size();
    }

    @Override
    public Object getItem(int position) {
        return roleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position is returned as the id, so ids are not stable when the list is
        // reordered or items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleItemViewHolder viewHolder;
        // Only a null convertView inflates a new row, with no parent, and attaches a new holder.
        // Otherwise the tag's holder is reused and all of its views are reset below for the new
        // partner.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.role_listview_item, null);
            viewHolder = new RoleItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RoleItemViewHolder) convertView.getTag();
        }
        viewHolder.roleTypeRoot.setVisibility(View.GONE);
        CooperativePerson cooperativePerson = roleList.get(position);
        // A null or empty user count becomes blank text. This matters on recycled rows, which
        // would otherwise keep the previous partner's count, such as "12".
        if (TextUtils.isEmpty(cooperativePerson.getUserCount())) {
            viewHolder.countText.setText("");
        } else {
            viewHolder.countText.setText(cooperativePerson.getUserCount());
        }
        viewHolder.roleName.setText(cooperativePerson.getPartnerName());
        viewHolder.checkRoot.setVisibility(View.GONE);
        viewHolder.checkIcon.setVisibility(View.GONE);
        // The last index is size minus one. For 4 partners, position 3 hides its divider and
        // positions 0 to 2 show theirs.
        if (position == roleList.size() - 1) {
            viewHolder.bottomDivider.setVisibility(View.GONE);
        } else {
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row. It is an inner class, so each holder also
     * keeps a reference to its adapter.
     */
    public class RoleItemViewHolder {
        private LinearLayout checkRoot;
        private LinearLayout roleTypeRoot;
        private TextView dividerTitle;
        private TextView roleName;
        private ImageView checkIcon;
        private TextView countText;
        private View bottomDivider;

        public RoleItemViewHolder(View convertView) {
            checkRoot = (LinearLayout) convertView.findViewById(R.id.ll_check_root);
            roleTypeRoot = (LinearLayout) convertView.findViewById(R.id.ll_roletype_root);
            dividerTitle = (TextView) convertView.findViewById(R.id.tv_divider_title);
            roleName = (TextView) convertView.findViewById(R.id.tv_rolename);
            checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            countText = (TextView) convertView.findViewById(R.id.tv_count);
            bottomDivider = convertView.findViewById(R.id.divider_bottom);
        }
    }
}

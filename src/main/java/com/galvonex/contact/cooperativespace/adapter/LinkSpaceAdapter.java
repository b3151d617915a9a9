/*
 * Adapts a list of SpaceInfo items to rows of a shared role list-item layout, showing each item's
 * space name and count. Rows are recycled through a holder kept in the row's tag. Every row hides
 * the role-type header, the check area and the check icon, and every row except the last shows a
 * bottom divider.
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
import com.galvonex.contact.domain.SpaceInfo;

import java.util.List;

/**
 * 空间列表 LinkSpaceAdapter，显示空间名称与数量
 */
public class LinkSpaceAdapter extends BaseAdapter {
    /**
     * Kept by reference from the constructor and read directly by getCount, getItem and getView,
     * so edits to the caller's list appear after notifyDataSetChanged.
     */
    private List<SpaceInfo> roleList;
    private Context mContext;

    public LinkSpaceAdapter(Context mContext, List<SpaceInfo> roleList) {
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
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleListViewHolder viewHolder;
        // A new row is inflated with no parent and its holder is stored in the tag. A recycled row
        // reuses that holder, so every text and visibility below is set again to clear what its
        // previous item left.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.role_listview_item, null);
            viewHolder = new RoleListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RoleListViewHolder) convertView.getTag();
        }
        viewHolder.roleTypeRoot.setVisibility(View.GONE);
        SpaceInfo spaceInfo = roleList.get(position);
        // TextUtils.isEmpty is true for both null and "", so either shows blank text. For example,
        // a row recycled from an item whose count was "5" is cleared rather than keeping "5".
        if (TextUtils.isEmpty(spaceInfo.getCount())) {
            viewHolder.countText.setText("");
        } else {
            viewHolder.countText.setText(spaceInfo.getCount());
        }
        viewHolder.roleName.setText(spaceInfo.getSpaceName());
        viewHolder.checkRoot.setVisibility(View.GONE);
        viewHolder.checkIcon.setVisibility(View.GONE);
        // With 3 items only position 2 hides its divider; with a single item, position 0 is both
        // first and last and hides it.
        if (position == roleList.size() - 1) {
            viewHolder.bottomDivider.setVisibility(View.GONE);
        } else {
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row, so getView avoids repeating findViewById
     * on recycled rows.
     */
    public class RoleListViewHolder {
        private LinearLayout checkRoot;
        private LinearLayout roleTypeRoot;
        private TextView dividerTitle;
        private TextView roleName;
        private ImageView checkIcon;
        private TextView countText;
        private View bottomDivider;

        public RoleListViewHolder(View convertView) {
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

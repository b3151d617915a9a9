/*
 * Shows the names of chosen roles, using the department-selection bottom item layout and filling
 * only its name text. The role list is held by reference, so the caller must notify the adapter
 * after changing it.
 */
package com.galvonex.contact.role.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.contact.domain.ContactRole;

import java.util.List;

/**
 * Function:  通讯录-已选列表 适配器
 */
public class SelectedRoleAdapter extends BaseAdapter {
    private List<ContactRole> roles;
    private Context mContext;

    public SelectedRoleAdapter(Context context,List<ContactRole> data){
        this.mContext= context;
        this.roles = data;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        RoleNameHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.department_select_bottom_item, null);
            holder = new RoleNameHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (RoleNameHolder) convertView.getTag();
        }
        ContactRole contactRole = roles.get(position);
        // Only the name changes per role, so a recycled row needs nothing else reset.
        holder.nameText.setText(contactRole.getRolename());

        return convertView;
    }

    public class RoleNameHolder{
        private TextView nameText;
        private LinearLayout treeBackground;

        public RoleNameHolder(View itemView){
            nameText = (TextView) itemView.findViewById(R.id.tv_depname);
            treeBackground = (LinearLayout) itemView.findViewById(R.id.ll_dept_tree_bg);
        }
    }
}

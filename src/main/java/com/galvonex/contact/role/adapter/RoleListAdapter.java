/*
 * Shows roles with their names and person counts, plus a check area in multi-select mode. Check
 * state is read from a selection list the caller owns. The adapter never changes that list and
 * only reports taps on the check area to a listener, so the caller must update the selection and
 * redraw for the icon to change.
 */
package com.galvonex.contact.role.adapter;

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
import com.galvonex.contact.domain.ContactRole;

import java.util.List;

/**
 * Function: 通讯录-按角色-角色列表适配器
 */
public class RoleListAdapter extends BaseAdapter {
    /**
     * Both lists are held by reference. mSelections may be null, in which case every row shows
     * unchecked.
     */
    private List<ContactRole> roles,mSelections;
    private Context context;
    /**
     * False by default, which hides the check area until setCheckMode(true) is called and the list
     * is redrawn.
     */
    private boolean checkMode;//多选模式
    private OnRoleRemoveListener listener;

    public RoleListAdapter(Context context, List<ContactRole> roles,List<ContactRole> selectedRoles) {
        this.context = context;
        this.roles = roles;
        this.mSelections = selectedRoles;
    }

    public void setOnRoleCheckListener(OnRoleRemoveListener listener){
        this.listener = listener;
    }

    /**
     * Receives the role whose check area was tapped. Nothing is called while no listener is set.
     */
    public interface OnRoleRemoveListener{
        void onRoleChecked(ContactRole role);
    }
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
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
        RoleSelectHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.role_listview_item, null);
            holder = new RoleSelectHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (RoleSelectHolder) convertView.getTag();
        }
        //隐藏类型跟标题
        holder.roleTypeRoot.setVisibility(View.GONE);

        ContactRole role = roles.get(position);

        // An empty count is set to "" explicitly so a recycled row does not keep another role's
        // number.
        if(TextUtils.isEmpty(role.getPersonCount())){
            holder.countText.setText("");
        }else{
            holder.countText.setText(role.getPersonCount());
        }

        //角色名称
        holder.roleNameText.setText(role.getRolename());

        if(checkMode){//多选模式
            holder.checkRoot.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            holder.checkRoot.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.GONE);
        }

        if(position == roles.size()-1){//末条数据
            holder.bottomDivider.setVisibility(View.GONE);
        }else{
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        // Membership relies on the list's contains, so it depends on ContactRole's equals.
        if(mSelections == null || mSelections.isEmpty()){
            holder.checkIcon.setImageResource(R.drawable.common_select_uncheck);
        }else{
            if(mSelections.contains(role)){
                holder.checkIcon.setImageResource(R.drawable.common_select_check);
            }else{
                holder.checkIcon.setImageResource(R.drawable.common_select_uncheck);
            }
        }

        // The listener is set again on each bind so a recycled row reports its current position.
        // The role is looked up at tap time.
        holder.checkRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onRoleChecked(roles.get(position));
                }
            }
        });
        return convertView;
    }

    public class RoleSelectHolder{
        private LinearLayout checkRoot,roleTypeRoot;
        private TextView dividerTitle,roleNameText,countText;
        private ImageView checkIcon;
        private View bottomDivider;

        public RoleSelectHolder(View itemView){
            checkRoot = (LinearLayout) itemView.findViewById(R.id.ll_check_root);
            roleTypeRoot = (LinearLayout) itemView.findViewById(R.id.ll_roletype_root);
            dividerTitle = (TextView) itemView.findViewById(R.id.tv_divider_title);
            roleNameText = (TextView) itemView.findViewById(R.id.tv_rolename);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            bottomDivider = itemView.findViewById(R.id.divider_bottom);
        }
    }
}

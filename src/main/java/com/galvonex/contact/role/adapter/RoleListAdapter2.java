/*
 * Lists role tags grouped by role type. A type header sits over the first row of each run, and
 * dividers appear only between rows of the same run. Each row is compared only with its
 * neighbours, so rows of equal type must already be adjacent. If at most one type exists, no
 * headers are drawn at all.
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
import com.galvonex.contact.domain.RoleTag;
import com.galvonex.contact.domain.RoleTypeTags;

import java.util.List;

/**
 * Function: 通讯录-按角色-角色标签列表适配器
 */
public class RoleListAdapter2 extends BaseAdapter {
    private List<RoleTag> roles;
    /**
     * Only its size is read, to decide whether headers appear.
     */
    private List<RoleTypeTags> types;
    private Context context;
    private boolean checkMode;//多选模式

    /**
     * Scratch values overwritten on every getView call. They carry nothing from one row to the
     * next.
     */
    private String prevType,currentType,nextType;

    public RoleListAdapter2(Context context, List<RoleTag> roles,List<RoleTypeTags> types) {
        this.context = context;
        this.roles = roles;
        this.types = types;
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
        RoleListHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.role_listview_item, null);
            holder = new RoleListHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (RoleListHolder) convertView.getTag();
        }
        RoleTag role = roles.get(position);

        //分割标题 角色类型
        holder.dividerTitle.setText(role.getBelongRoleType());
        // Appending "" makes the count a string, so setText never treats it as a resource id.
        holder.countText.setText(role.getRoleTagCount()+"");
        //角色名称
        holder.roleNameText.setText(role.getRoleName());
        if(checkMode){//多选模式
            holder.checkRoot.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            holder.checkRoot.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.GONE);
        }

        //角色类型相同合并显示（即：不显示divider title）
        currentType = role.getBelongRoleType() + "";
        // The first row has no previous type, so its header shows.
        if(position-1 < 0){//首条数据
            prevType = "";
        }else{
            prevType = roles.get(position-1).getBelongRoleType();
        }

        if(position+1 >= roles.size()){//末条数据
            nextType = "";
        }else{
            nextType = roles.get(position+1).getBelongRoleType();
        }

        // Example with types A, A, B: row 0 shows header A and a divider, row 1 shows neither, and
        // row 2 shows header B with no divider.
        if(currentType.equals(prevType)){
            holder.roleTypeRoot.setVisibility(View.GONE);
        }else{
            holder.roleTypeRoot.setVisibility(View.VISIBLE);
        }

        if(currentType.equals(nextType)){//显示分割线
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }else{
            holder.bottomDivider.setVisibility(View.GONE);
        }

        //角色类型<=1, 不显示标题
        if(types.size() <= 1){
            holder.roleTypeRoot.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class RoleListHolder{
        private LinearLayout checkRoot,roleTypeRoot;
        private TextView dividerTitle,roleNameText,countText;
        private ImageView checkIcon;
        private View bottomDivider;

        public RoleListHolder(View itemView){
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

/*
 * Backs a ListView of roles, showing each role's name on the left and its person count on the
 * right. getView reuses recycled rows through a RoleHolder kept in the view's tag. It hides the
 * left icon and the center text on every row.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.AppRole;

import java.util.List;

public class RoleListAdapter extends BaseAdapter {

    Context context;
    List<AppRole> roles;

    public RoleListAdapter(Context context, List<AppRole> roles) {
        this.roles = roles;
        this.context = context;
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
        // The position is used as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleHolder holder = null;
        // A new row is inflated, and its holder stored as the tag, only when no recycled view is
        // given. Otherwise the tag's holder is reused, which relies on convertView having been
        // made by this adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.v8_single_list_item, parent, false);
            holder = new RoleHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RoleHolder) convertView.getTag();
        }
        holder.leftText.setText(roles.get(position).getRolename());
        holder.leftIcon.setVisibility(View.GONE);
        holder.centerText.setVisibility(View.GONE);
        // A null or blank count shows empty text. Setting "" explicitly clears a count left over
        // from a recycled row.
        if(StringUtils2.isNullOrBlank(roles.get(position).getPersonCount())){
            holder.rightText.setText("");
        }else{
            holder.rightText.setText(roles.get(position).getPersonCount());
        }

        return convertView;
    }

    /**
     * Caches the five views of one list row, so getView avoids repeated lookups.
     */
    class RoleHolder {

        ImageView leftIcon;
        ImageView rightArrow;
        TextView leftText;
        TextView centerText;
        TextView rightText;

        public RoleHolder(View v) {
            leftIcon = (ImageView) v.findViewById(R.id.left_icon);
            rightArrow = (ImageView) v.findViewById(R.id.right_arrow);
            leftText = (TextView) v.findViewById(R.id.left_text);
            centerText = (TextView) v.findViewById(R.id.center_text);
            rightText = (TextView) v.findViewById(R.id.right_text);
        }
    }

}

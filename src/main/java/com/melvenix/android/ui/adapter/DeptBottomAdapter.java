/*
 * Shows a list of departments, each row displaying only the last segment of the name split on "/".
 * getView recycles rows through a holder kept in the view tag. Items are read straight from the
 * list given to the constructor, so count and contents follow the caller's list as it is now.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.ui.util.StringUtils;

import java.util.List;

public class DeptBottomAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private SelectListener listener = null;

    private Context context;

    private List<OrgInfo> orgList;
    private boolean selectable = true;

    public DeptBottomAdapter(Context context, List<OrgInfo> orgList) {
        this.context = context;
        this.orgList = orgList;

        this.mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // orgList must be non-null; a null list throws here.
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
        BottomItemViewHolder viewHolder = null;
        if (convertView == null) {
            // A new row is inflated only when none is recycled, and its holder is stored in the
            // tag so later binds skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.department_select_bottom_item, parent, false);
            viewHolder = new BottomItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BottomItemViewHolder) convertView.getTag();
        }
        OrgInfo group = orgList.get(position);
        // Only non-empty names are written, so a null item or empty name leaves whatever text the
        // recycled row showed before.
        if (group != null && !StringUtils.isEmpty(group.getName())) {
            // Example: "Head Office/Sales/East" splits into three parts and the row shows "East";
            // a name with no slash shows in full. A name of just "/" splits to an empty array, so
            // the else branch shows the full name.
            String[] names = group.name.split("/");
            if (names != null && names.length > 0) {
                String lastName = names[names.length - 1];
                viewHolder.nameView.setText(lastName);
            } else {
                viewHolder.nameView.setText(group.getName());
            }
        }

        // Setting a listener makes the background clickable, so taps on it reach this handler,
        // which does nothing.
        viewHolder.treeBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    class BottomItemViewHolder {
        TextView nameView;
        LinearLayout treeBg;

        public BottomItemViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.tv_depname);
            treeBg = (LinearLayout) convertView.findViewById(R.id.ll_dept_tree_bg);
        }
    }

    public interface SelectListener {

    }
}

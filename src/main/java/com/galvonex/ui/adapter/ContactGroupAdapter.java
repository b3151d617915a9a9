/*
 * Lists app classifications in a ListView, one row each with a name, an entry count and a check
 * mark for the selected classification. Rows are recycled through a GroupViewHolder kept in the
 * view's tag. setSelectMode and setSelectedItem change how rows render and take effect on the next
 * getView; clicks pass the whole item to the OnGroupClickListener.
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
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.AppClassify;

import java.util.List;

public class ContactGroupAdapter extends BaseAdapter {

    private final List<AppClassify> list;
    private Context context;
    private boolean selectMode;
    private OnGroupClickListener itemClickListener;
    private AppClassify selectedItem;


    public ContactGroupAdapter(Context context, List<AppClassify> list) {
        this.list = list;
        this.context = context;

    }

    public void setItemClickListener(OnGroupClickListener listener) {
        this.itemClickListener = listener;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.v8_contact_list_item, parent, false);
            // The avatar area is hidden once at inflation, and recycled rows keep it hidden.
            convertView.findViewById(R.id.avatar_layout).setVisibility(View.GONE);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final AppClassify item = list.get(position);
        holder.nameText.setText(item.name);
        // The count is hidden in select mode, for a classification with a blank id, or when it has
        // zero entries; otherwise it is formatted with the entries string.
        if (selectMode || StringUtils2.isNullOrBlank(item.id) || item.count == 0) {
            holder.countText.setVisibility(View.GONE);
        } else {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(CursorUtils.getFormattedString(R.string.entries, item.count));
        }

        // The check icon is updated only outside select mode, and it is visible only on the row
        // whose id equals the selected item's id.
        if (!selectMode) {
            holder.checkIcon.setImageResource(R.drawable.group_classify_select);
            if (selectedItem != null && selectedItem.id.equals(item.id)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(item);
            }
        });

        // The selected row is disabled so it can't be clicked again, but only when a listener is
        // set; every other row is re-enabled, which matters because views are recycled.
        if (selectedItem != null && selectedItem.id.equals(item.id) && itemClickListener != null) {
            convertView.setEnabled(false);
        } else {
            convertView.setEnabled(true);
        }

        return convertView;
    }

    class GroupViewHolder {
        ImageView checkIcon;
        TextView nameText;
        TextView countText;

        public GroupViewHolder(View view) {
            checkIcon = view.findViewById(R.id.right_icon);
            nameText = view.findViewById(R.id.first_line_text);
            countText = view.findViewById(R.id.second_line_text);

        }
    }

    public interface OnGroupClickListener {
        public void onItemClick(AppClassify item);
    }

    public void setSelectedItem(AppClassify selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setSelectMode(boolean on) {
        this.selectMode = on;
    }
}

/*
 * Feeds a ListView with rows built from a list of WorkStatus entries, showing each entry's emoji
 * icon, its text, and a check mark on the entry equal to the one passed to setSelectedStatus.
 * getView recycles row views through a holder stored as the view's tag, and it resets most
 * children it touches because a reused row still carries the previous entry's state. The last row
 * gets either an arrow or an edit button, depending on isNotCustomStatus. Tapping the edit button
 * reports the position and entry to the listener set through setEditListener.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.contact.status.model.WorkStatus;

import java.util.List;

public class ContactStatusAdapter extends BaseAdapter {

    private Context context;
    private List<WorkStatus> statuses;
    /**
     * Compared with each row's entry through WorkStatus.equals. Changing it does not refresh the
     * list by itself, so the check mark moves only when rows are next bound.
     */
    private WorkStatus selectedStatus;

    private OnStatusEditListener editListener;
    /**
     * Overwritten on every getView call, so it holds only the entry of the row bound most
     * recently. The edit click handler reads the list again instead of this field.
     */
    WorkStatus currentStatus;

    public ContactStatusAdapter(Context context, List<WorkStatus> statuses) {
        this.context = context;
        this.statuses = statuses;
    }

    /**
     * 验证状态是否为自定义状态
     */
    private boolean isNotCustomStatus(WorkStatus working) {
        // Returns false only for the placeholder entry whose type is "custom" and whose status
        // equals the localized custom-status string. A null entry, an empty type or an empty
        // status all count as not custom; for example, type "custom" with any other status text
        // returns true.
        if (null == working) {
            return true;
        }
        String type = working.getType();
        String status = working.getStatus();
        if (TextUtils.isEmpty(status) || TextUtils.isEmpty(type)) {
            return true;
        }
        if (type.equals("custom") && status.equals(SystemUtils.getString2(R.string.contact_status_custom))) {
            return false;
        }
        return true;
    }

    public void setEditListener(OnStatusEditListener editListener) {
        this.editListener = editListener;
    }

    public void setSelectedStatus(WorkStatus selectedStatus) {
        this.selectedStatus = selectedStatus;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactStatusViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_status_listview_item, parent, false);
            viewHolder = new ContactStatusViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactStatusViewHolder) convertView.getTag();
        }
        currentStatus = statuses.get(position);
        if (!StringUtils2.isNullOrBlank(currentStatus.getEmoji())) {
            // The lookup table maps emoji keys to resource ids. A key missing from it, or mapped
            // to a negative value, hides the icon rather than leaving a stale one.
            Integer iconRes = EmojiHelper.compactEmojiResMap.get(currentStatus.getEmoji());
            if (iconRes == null || iconRes < 0) {
                viewHolder.iconView.setVisibility(View.GONE);
            } else {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.iconView.setBackgroundResource(iconRes);
            }
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }

        if (!StringUtils2.isNullOrBlank(currentStatus.getStatus())) {
            // The custom placeholder is shown as a hint in its own colour with empty text, while
            // other entries are shown as real text with the hint cleared. Each branch clears what
            // the other sets, so a recycled row never shows both.
            if (!isNotCustomStatus(currentStatus)) {
                viewHolder.contentView.setText("");
                viewHolder.contentView.setHint(currentStatus.getStatus());
                viewHolder.contentView.setHintTextColor(context.getResources().getColor(R.color.fc2));
            } else {
                viewHolder.contentView.setHint("");
                viewHolder.contentView.setText(currentStatus.getStatus());
            }
            if (selectedStatus != null) {
                if (currentStatus.equals(selectedStatus)) {
                    viewHolder.checkView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.checkView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.contentView.setVisibility(View.GONE);
            viewHolder.checkView.setVisibility(View.GONE);
        }

        // Only the final row shows the arrow (for the custom placeholder) or the edit button (for
        // any other entry). Every other row shows the thin divider and hides both.
        if (position == statuses.size() - 1) {
            if (!isNotCustomStatus(currentStatus)) {
                viewHolder.dividerView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                viewHolder.editView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.arrowView.setVisibility(View.GONE);
            viewHolder.editView.setVisibility(View.GONE);
        }
        // Runs after the last-row block, so the first row's big divider wins. In a one-row list,
        // that row hides the thin divider and still gets the last-row arrow or edit button.
        if (position == 0) {
            viewHolder.dividerBigView.setVisibility(View.VISIBLE);
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerBigView.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so that it captures this row's position, and it
        // re-reads the entry from the list at click time.
        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onEditClick(position, statuses.get(position));
                }
            }
        });

        return convertView;
    }

    // 设置按钮监听
    public interface OnStatusEditListener {
        void onEditClick(int position, WorkStatus status);
    }

    /**
     * Looked up once per inflated row and kept as the row's tag, so getView skips findViewById on
     * recycled rows.
     */
    class ContactStatusViewHolder {
        public ImageView iconView; // 图标
        public TextView contentView; // 文字描述
        public ImageView checkView; // 选中
        public TextView editView; // 编辑
        public View dividerView;
        public View dividerBigView;
        public ImageView arrowView; // 右箭头

        public ContactStatusViewHolder(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.contact_status_item_icon);
            contentView = (TextView) itemView.findViewById(R.id.contact_status_item_content);
            checkView = (ImageView) itemView.findViewById(R.id.contact_status_item_check);
            editView = (TextView) itemView.findViewById(R.id.contact_status_item_edit);
            dividerView = itemView.findViewById(R.id.contact_status_item_divider);
            dividerBigView = itemView.findViewById(R.id.contact_status_item_divider_big);
            arrowView = (ImageView) itemView.findViewById(R.id.contact_status_right_arrow);
        }

    }
}

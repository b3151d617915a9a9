package com.galvonex.ui.todonoticenew.item;

import android.database.Cursor;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.EmojiHelper;

public class TextTodoItem extends TodoNoticeItem {

    private String colorFormat = "<font color=\"%s\">%s</font>";

    public class TextViewHolder extends ViewHolder {

        public TextView titleView;
        public TextView timeView;
        public TextView contentView;

        public TextViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_item_todo_title);
            timeView = (TextView) view.findViewById(R.id.tv_item_todo_time);
            contentView = (TextView) view.findViewById(R.id.item_todo_tv_content);
        }

    }

    /**
     * A holder found in the view's tag is reused, so each view does its lookups once. With reuse
     * false, a fresh, untagged holder is built on every call.
     */
    public TextViewHolder obtainHolder(boolean reuse, View view) {
        TextViewHolder holder = null;
        if (reuse) {
            holder = (TextViewHolder) view.getTag();
            if (holder == null) {
                holder = new TextViewHolder(view);
                view.setTag(holder);
            }
        } else {
            holder = new TextViewHolder(view);
        }

        return holder;
    }

    @Override
    public void bindContent(int position, boolean reuse, String appId, View view, Cursor cursor) {
        TextViewHolder holder = obtainHolder(reuse, view);
        com.galvonex.ui.todonoticenew.data.TodoNoticeItem item = com.galvonex.ui.todonoticenew.data.TodoNoticeItem.fromCursor(cursor);

        bindHeader(holder, item.headimg, item.title);
        holder.titleView.setText(item.itemtitle);

        // The raw time string from the data item is passed through the inherited formatter before
        // display.
        String dateStr = item.getTodoTimeDateStr();
        dateStr = formatTodoTime(dateStr);
        holder.timeView.setText(dateStr);

        // Emoji tags such as [smile] are turned into images
        SpannableString spannableString = EmojiHelper.buildEmojiText(MelvenixApplication.getContext(), item.content, "\\[\\S*?\\]");

        holder.contentView.setText(spannableString);

        bindItem(holder, position, item);
        bindReadState(holder, item, appId);
    }

}

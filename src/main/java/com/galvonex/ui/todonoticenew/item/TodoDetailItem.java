package com.galvonex.ui.todonoticenew.item;

import android.database.Cursor;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.EmojiHelper;

public class TodoDetailItem extends TodoNoticeItem {

    @Override
    public void bindContent(int position, boolean reuse, String uid, View convertView, Cursor cursor) {
        ViewHolder holder = getHolder(reuse, convertView);
        // Fully qualified because the data class shares its simple name with this file's base
        // class.
        com.galvonex.ui.todonoticenew.data.TodoNoticeItem todoNotice = com.galvonex.ui.todonoticenew.data.TodoNoticeItem.fromCursor(cursor);

        holder.titleText.setText(orEmpty(todoNotice.itemtitle));
        String todoTime = formatTodoTime(todoNotice.getTodoTimeDateStr());
        holder.timeText.setText(orEmpty(todoTime));
        holder.keyText.setText(orEmpty(todoNotice.itemkey + ": "));
        holder.valueText.setText(orEmpty(todoNotice.itemcontent));
        // Bracketed tokens with no whitespace inside are matched and passed to EmojiHelper for
        // rendering.
        SpannableString content = EmojiHelper.buildEmojiText(MelvenixApplication.getContext(), todoNotice.content, "\\[\\S*?\\]");
        holder.contentText.setText(content);
        bindHeader(holder, todoNotice.headimg, todoNotice.title);
        // bindItem also records this notice and holder as the ones later clicks and animations
        // use.
        bindItem(holder, position, todoNotice);
        bindReadState(holder, todoNotice, uid);
    }

    public ViewHolder getHolder(boolean reuse, View convertView) {
        ViewHolder holder;
        if (reuse) {
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            holder = new ViewHolder(convertView);
        }
        return holder;
    }

    public class ViewHolder extends TodoNoticeItem.ViewHolder {
        public TextView titleText;
        public TextView keyText;
        public TextView valueText;
        public TextView timeText;
        public TextView contentText;

        public ViewHolder(View convertView) {
            super(convertView);
            titleText = (TextView) convertView.findViewById(R.id.tv_item_todo_title);
            keyText = (TextView) convertView.findViewById(R.id.tv_item_todo_key);
            valueText = (TextView) convertView.findViewById(R.id.tv_item_todo_content);
            timeText = (TextView) convertView.findViewById(R.id.tv_item_todo_time);
            contentText = (TextView) convertView.findViewById(R.id.item_todo_tv_content);
        }
    }
}

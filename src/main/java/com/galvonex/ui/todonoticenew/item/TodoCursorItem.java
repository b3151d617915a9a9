package com.galvonex.ui.todonoticenew.item;

import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.TodoNotice;
import com.melvenix.android.image.ImageLoader;

public class TodoCursorItem extends TodoNoticeItem {

    @Override
    public void bindContent(int position, boolean reuse, String uid, View convertView, Cursor cursor) {
        // With reuse the holder is cached in the view's tag, so the view lookups happen once per
        // row view.
        ViewHolder holder = getHolder(reuse, convertView);
        TodoNotice todoNotice = TodoNotice.fromCursor(cursor);

        ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), todoNotice.headimg, holder.avatarImage);
        holder.titleText.setText(todoNotice.title);

        String realTime = todoNotice.getTodoTimeDateStr();
        String todoTime = formatTodoTime(realTime);

        holder.timeText.setText(todoTime);

        // Content that is null or empty gives null here, which TextView shows as empty text.
        SpannableString content = buildHighlightedContent(todoNotice.content);
        holder.contentText.setText(content);

        // Reset before the check because a recycled row may still show the dot from another
        // notice; a uid of "-1" never shows it.
        holder.unreadIcon.setVisibility(View.GONE);
        if (todoNotice.read == 0 && !TextUtils.equals(uid, "-1")) {
            holder.unreadIcon.setVisibility(View.VISIBLE);
        }

        holder.signLayout.setVisibility(View.GONE);
    }

    public ViewHolder getHolder(boolean reuse, View convertView) {
        ViewHolder holder;
        if (reuse) {
            holder = (ViewHolder) convertView.getTag();
            // A reused view that has no tag yet gets a holder built and stored for next time.
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            // Without reuse the holder is built fresh and not stored, so the next call looks the
            // views up again.
            holder = new ViewHolder(convertView);
        }
        return holder;
    }



    public class ViewHolder {

        public ImageView avatarImage;
        public TextView timeText;
        public TextView titleText;
        public TextView contentText;
        public ImageView signIcon;
        public ImageView unreadIcon;
        public ImageView unsignIcon;
        public RelativeLayout signLayout;

        public ViewHolder(View convertView) {
            this.timeText = (TextView) convertView.findViewById(R.id.item_todo_tv_time);
            this.titleText = (TextView) convertView.findViewById(R.id.item_todo_tv_title);
            this.contentText = (TextView) convertView.findViewById(R.id.item_todo_tv_content);
            this.signIcon = (ImageView) convertView.findViewById(R.id.iv_sign_icon);
            this.avatarImage = (ImageView) convertView.findViewById(R.id.item_todo_from_avatar);
            this.unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread);
            this.unsignIcon = (ImageView) convertView.findViewById(R.id.iv_unsign_icon);
            this.signLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sign_icon);
        }
    }
}

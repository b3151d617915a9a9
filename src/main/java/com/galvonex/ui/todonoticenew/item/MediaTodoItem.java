package com.galvonex.ui.todonoticenew.item;

import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.EmojiHelper;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;

public class MediaTodoItem extends TodoNoticeItem {

    public class MediaViewHolder extends ViewHolder {

        public TextView titleView;
        public TextView timeView;
        public TextView contentView;
        public ImageView imageView;

        /**
         * Unlike the other holders, this one also fills fromText, which is not declared in this
         * class.
         */
        public MediaViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_item_todo_title);
            timeView = (TextView) view.findViewById(R.id.tv_item_todo_time);
            fromText = (TextView) view.findViewById(R.id.tv_item_todo_from);
            contentView = (TextView) view.findViewById(R.id.item_todo_tv_content);
            imageView = (ImageView) view.findViewById(R.id.iv_item_content);
        }

    }

    public MediaViewHolder obtainHolder(boolean reuse, View view) {
        MediaViewHolder holder = null;
        if (reuse) {
            holder = (MediaViewHolder) view.getTag();
            if (holder == null) {
                holder = new MediaViewHolder(view);
                view.setTag(holder);
            }
        } else {
            holder = new MediaViewHolder(view);
        }

        return holder;
    }

    @Override
    public void bindContent(int position, boolean reuse, String appId, View view, Cursor cursor) {
        MediaViewHolder holder = obtainHolder(reuse, view);
        com.galvonex.ui.todonoticenew.data.TodoNoticeItem item = com.galvonex.ui.todonoticenew.data.TodoNoticeItem.fromCursor(cursor);

        // Title and time go through orEmpty here, whereas the image and text rows set them
        // directly.
        holder.titleView.setText(orEmpty(item.itemtitle));
        
        String dateStr = item.getTodoTimeDateStr();
        dateStr = formatTodoTime(dateStr);
        
        holder.timeView.setText(orEmpty(dateStr));

        // The pattern lazily matches a bracketed token with no whitespace inside, such as [smile],
        // so each tag is matched on its own rather than spanning from the first [ to the last ].
        SpannableString spannableString = EmojiHelper.buildEmojiText(MelvenixApplication.getContext(), item.content, "\\[\\S*?\\]");
        holder.contentView.setText(spannableString);

        String imgUrl = item.itemimgurl;
        if (!TextUtils.isEmpty(imgUrl)) {
            String scheme = "drawable://";
            if (imgUrl.startsWith(scheme)) {
                int resId = Integer.parseInt(imgUrl.substring(scheme.length()));
                ImageLoader.loadResourceWithPlaceholder(MelvenixApplication.getContext(), resId, holder.imageView, resId);
            } else if (imgUrl.startsWith("http")) {
                ImageLoader.loadImageWithSmallPlaceholder(MelvenixApplication.getContext(), imgUrl, holder.imageView, R.drawable.mark_tip_link);
            } else {
                holder.imageView.setImageResource(ImageUtils.getFileTipResId(imgUrl, false));
            }
        } else {
            // A null or empty URL is still handed to the loader, together with the link
            // placeholder.
            ImageLoader.loadImageWithSmallPlaceholder(MelvenixApplication.getContext(), imgUrl, holder.imageView, R.drawable.mark_tip_link);
        }

        bindHeader(holder, item.headimg, item.title);
        bindItem(holder, position, item);
        bindReadState(holder, item, appId);
    }

}

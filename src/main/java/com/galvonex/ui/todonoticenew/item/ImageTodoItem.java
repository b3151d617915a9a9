package com.galvonex.ui.todonoticenew.item;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;

public class ImageTodoItem extends TodoNoticeItem {

    public class ImageViewHolder extends ViewHolder {

        public TextView titleView;
        public TextView timeView;
        public ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_item_todo_title);
            timeView = (TextView) view.findViewById(R.id.tv_item_todo_time);
            imageView = (ImageView) view.findViewById(R.id.iv_item_content);
        }

    }

    /**
     * With reuse set, the holder is cached in the view's tag, so later binds of the same view skip
     * the findViewById lookups; any other tag type on the view would fail the cast. Without reuse,
     * a new holder is built on each call and is not stored.
     */
    public ImageViewHolder obtainHolder(boolean reuse, View view) {
        ImageViewHolder holder = null;
        if (reuse) {
            holder = (ImageViewHolder) view.getTag();
            if (holder == null) {
                holder = new ImageViewHolder(view);
                view.setTag(holder);
            }
        } else {
            holder = new ImageViewHolder(view);
        }

        return holder;
    }

    @Override
    public void bindContent(int position, boolean reuse, String appId, View view, Cursor cursor) {
        ImageViewHolder holder = obtainHolder(reuse, view);
        com.galvonex.ui.todonoticenew.data.TodoNoticeItem item = com.galvonex.ui.todonoticenew.data.TodoNoticeItem.fromCursor(cursor);

        String dateStr = item.getTodoTimeDateStr();
        dateStr = formatTodoTime(dateStr);
        
        holder.titleView.setText(item.itemtitle);
        holder.timeView.setText(dateStr);
        // Request a 280px wide thumbnail
        String imgUrl = item.itemimgurl;
        // A null URL is passed on unchanged. The size hint joins any existing query: a.jpg becomes
        // a.jpg?w280, and a.jpg?x=1 becomes a.jpg?x=1&w280.
        if (imgUrl != null) {
            if (imgUrl.contains("?")) {
                imgUrl = imgUrl + "&w280";
            } else {
                imgUrl = imgUrl + "?w280";
            }
        }
        ImageLoader.loadImageWithPlaceholder(MelvenixApplication.getContext(), imgUrl, holder.imageView, R.drawable.common_img_place_pic);

        bindHeader(holder, item.headimg, item.title);
        bindItem(holder, position, item);
        bindReadState(holder, item, appId);
    }



}

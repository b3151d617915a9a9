package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ImageTextMsgListeners;
import com.galvonex.im.chat.entity.ImageTextMsg;

/**
 * Binds a news message with one article: title, summary and picture.
 */
public class ImageTextMsgHolder extends BaseViewHolder {

    private Activity activity;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;
    private ImageTextMsgListeners.ImageTextMsgListener listener;

    public ImageTextMsgHolder(Activity activity, View view, ImageTextMsgListeners.ImageTextMsgListener listener) {
        super(view);
        this.activity = activity;
        this.listener = listener;
        titleView = (TextView) view.findViewById(R.id.image_text_title);
        contentView = (TextView) view.findViewById(R.id.image_text_content);
        imageView = (ImageView) view.findViewById(R.id.image_text_image);
    }

    public void bind(final ImageTextMsg msg, ChatItemCallback callback) {
        final ImageTextMsg.Attach attach = msg.attaches.isEmpty() ? null : msg.attaches.get(0);
        titleView.setText(attach != null ? attach.title : msg.title);
        contentView.setText(attach != null ? attach.text : msg.content);
        String picture = attach != null ? attach.imageUrl : msg.thumbUrl;
        imageView.setVisibility(picture == null || picture.isEmpty() ? View.GONE : View.VISIBLE);
        ImageLoader.loadImageWithPlaceholder(activity, picture, imageView, R.drawable.common_img_place_news);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(msg, attach);
                }
            }
        });
    }
}

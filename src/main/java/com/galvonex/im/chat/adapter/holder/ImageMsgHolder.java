package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ImageMsgListeners;
import com.galvonex.im.chat.entity.ImageMsg;

/**
 * Binds an image message: the picture from its local path while sending, else from the server.
 */
public class ImageMsgHolder extends BaseViewHolder {

    private Activity activity;
    private ImageView imageView;
    private ImageMsgListeners.ImageMsgListener listener;

    public ImageMsgHolder(Activity activity, View view, ImageMsgListeners.ImageMsgListener listener) {
        super(view);
        this.activity = activity;
        this.listener = listener;
        imageView = (ImageView) view.findViewById(R.id.chatting_msg_item_iv_image);
    }

    public void bind(final ImageMsg msg, ChatItemCallback callback) {
        String url = msg.localPath != null && !msg.localPath.isEmpty()
                ? msg.localPath : SendMessageItem.getMsgImageUrl(msg);
        ImageLoader.loadImageWithPlaceholder(activity, url, imageView, R.drawable.common_img_place_pic);
        imageView.setTag(msg);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, (ImageMsg) v.getTag());
                }
            }
        });
        if (callback != null && callback.onLongClickListener != null) {
            imageView.setOnLongClickListener(callback.onLongClickListener);
        }
    }
}

package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ImageTextMsgListeners;
import com.galvonex.im.chat.entity.ImageTextMsg;
import com.galvonex.im.chat.entity.MultiImageTextMsg;

/**
 * Binds a news message with several articles, one row each.
 */
public class MultiImageTextMsgHolder extends BaseViewHolder {

    private Activity activity;
    private LinearLayout container;
    private ImageTextMsgListeners.ImageTextMsgListener listener;

    public MultiImageTextMsgHolder(Activity activity, View view, ImageTextMsgListeners.ImageTextMsgListener listener) {
        super(view);
        this.activity = activity;
        this.listener = listener;
        container = (LinearLayout) view.findViewById(R.id.multi_image_text_container);
    }

    public void bind(final MultiImageTextMsg msg, ChatItemCallback callback) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final ImageTextMsg.Attach attach : msg.attaches) {
            View row = inflater.inflate(R.layout.message_image_text_item, container, false);
            ((TextView) row.findViewById(R.id.image_text_title)).setText(attach.title);
            ((TextView) row.findViewById(R.id.image_text_content)).setText(attach.text);
            ImageLoader.loadImageWithPlaceholder(activity, attach.imageUrl,
                    (ImageView) row.findViewById(R.id.image_text_image), R.drawable.common_img_place_news);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(msg, attach);
                    }
                }
            });
            container.addView(row);
        }
    }
}

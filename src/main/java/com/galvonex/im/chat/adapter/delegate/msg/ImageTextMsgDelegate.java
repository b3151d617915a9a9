/*
 * Shows image-text messages with a single layout whatever the view type; onCreateViewHolder builds
 * an ImageTextMsgHolder from the activity and listener, and onBindViewHolder passes each
 * ImageTextMsg and the item callback to it.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.ImageTextMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ImageTextMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.ImageTextMsgHolder;

/**
 * 图文消息
 */
public class ImageTextMsgDelegate extends BaseMsgDelegate<ImageTextMsg, ImageTextMsgHolder> {

    private ImageTextMsgListeners.ImageTextMsgListener listener;

    public ImageTextMsgDelegate(Activity activity, ImageTextMsgListeners.ImageTextMsgListener  l) {
        // Sets the activity field inherited from BaseMsgDelegate, which onCreateViewHolder later
        // hands to each holder.
        this.activity = activity;
        this.listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull ImageTextMsgHolder imageTextMsgHolder, @NonNull
            ImageTextMsg data, ChatItemCallback chatItemCallback, int viewType) {
        imageTextMsgHolder.bind(data, chatItemCallback);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // No left or right variant exists here, so viewType is ignored for both inflation and
        // binding.
        View view = inflater.inflate(R.layout.message_image_text_item, parent, false);
        return new ImageTextMsgHolder(this.activity, view, this.listener);
    }


}

/*
 * Shows image messages: onCreateViewHolder inflates a right or left image layout by view type and
 * builds an ImageMsgHolder with the activity and listener, and onBindViewHolder passes each
 * ImageMsg plus the item callback to the holder's bind.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.ImageMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ImageMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.ImageMsgHolder;

/**
 * 图片消息
 */
public class ImageMsgDelegate extends BaseMsgDelegate<ImageMsg, ImageMsgHolder> {

    /**
     * Listener set once in the constructor and shared by every holder this delegate creates.
     */
    private ImageMsgListeners.ImageMsgListener listener;

    public ImageMsgDelegate(Activity activity, ImageMsgListeners.ImageMsgListener  l) {
        this.activity = activity;
        this.listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull ImageMsgHolder holder,
                     @NonNull ImageMsg data, ChatItemCallback callback, int viewType) {
        holder.bind(data, callback);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // For example, view type 0 inflates the right layout and -1 the left one.
        View view = inflater.inflate(viewType > -1 ? R.layout.message_right_image_item :
                R.layout.message_left_image_item, parent, false);
        return new ImageMsgHolder(this.activity, view, this.listener);
    }


}

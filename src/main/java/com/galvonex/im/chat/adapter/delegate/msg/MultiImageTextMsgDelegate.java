/*
 * Shows MultiImageTextMsg messages with one fixed layout; onCreateViewHolder builds a
 * MultiImageTextMsgHolder from the activity and listener, and onBindViewHolder passes each
 * MultiImageTextMsg with the item callback to its bind.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.MultiImageTextMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ImageTextMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.MultiImageTextMsgHolder;

public class MultiImageTextMsgDelegate extends BaseMsgDelegate<MultiImageTextMsg, MultiImageTextMsgHolder> {
    /**
     * Uses the same listener type as ImageTextMsgDelegate, so one listener object can serve both
     * delegates.
     */
    private ImageTextMsgListeners.ImageTextMsgListener listener;

    public MultiImageTextMsgDelegate(Activity activity, ImageTextMsgListeners.ImageTextMsgListener l) {
        this.activity = activity;
        listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull MultiImageTextMsgHolder multiImageTextMsgHolder, @NonNull MultiImageTextMsg data, ChatItemCallback chatItemCallback, int viewType) {
        multiImageTextMsgHolder.bind(data, chatItemCallback);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // viewType is not consulted, so every item of this kind inflates the same layout.
        View view = inflater.inflate(R.layout.message_multi_image_text_item, parent, false);
        return new MultiImageTextMsgHolder(this.activity, view, this.listener);
    }
}

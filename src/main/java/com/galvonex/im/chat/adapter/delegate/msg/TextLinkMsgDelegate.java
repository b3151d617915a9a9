/*
 * Shows text-link messages in one middle layout: onCreateViewHolder builds a TextLinkMsgHolder
 * from the activity and listener, and onBindViewHolder passes each TextLinkMsg to bindLinkMessage.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.TextLinkMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.TextMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.TextLinkMsgHolder;

/**
 * 系统消息
 */
public class TextLinkMsgDelegate extends BaseMsgDelegate<TextLinkMsg, TextLinkMsgHolder> {
    /**
     * Typed as a TextMsgListener and passed unchanged to each holder.
     */
    private TextMsgListeners.TextMsgListener listener;

    public TextLinkMsgDelegate(Activity activity, TextMsgListeners.TextMsgListener l) {
        this.activity = activity;
        listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull TextLinkMsgHolder textLinkMsgHolder,
                     @NonNull TextLinkMsg data, ChatItemCallback chatItemCallback, int viewType) {

        // Only the message reaches the holder; the item callback and view type are dropped.
        textLinkMsgHolder.bindLinkMessage(data);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // A single layout serves every view type, so no left or right choice is made.
        View view = inflater.inflate(R.layout.message_middle_textlink_item, parent, false);
        return new TextLinkMsgHolder(this.activity, view, this.listener);
    }
}

/*
 * Shows system messages in one middle layout: onCreateViewHolder builds a SystemMsgHolder with the
 * activity and listener, and onBindViewHolder passes each SystemMsg, the position from getPosition
 * and the item callback to bind.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.SystemMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.TextLinkMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.system.SystemMsgHolder;

/**
 * 系统消息
 */
public class SystemMsgDelegate extends BaseMsgDelegate<SystemMsg, SystemMsgHolder> {

    /**
     * Typed as a TextLinkMsgListener and handed unchanged to every SystemMsgHolder.
     */
    private TextLinkMsgListeners.TextLinkMsgListener listener;

    public SystemMsgDelegate(Activity activity, TextLinkMsgListeners.TextLinkMsgListener  l) {
        this.activity = activity;
        this.listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull SystemMsgHolder systemMsgHolder,
                     @NonNull SystemMsg data, ChatItemCallback chatItemCallback, int viewType) {
        // Unlike the other delegates here, binding also needs the item's position, read from the
        // holder through the inherited getPosition at bind time.
        systemMsgHolder.bind(data, getPosition(systemMsgHolder), chatItemCallback);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.message_middle_system_item, parent, false);
        return new SystemMsgHolder(this.activity, view, this.listener);
    }

}

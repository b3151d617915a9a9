/*
 * Shows red packet messages with one layout: onCreateViewHolder builds a RedPacketMsgHolder from
 * the activity and listener, and onBindViewHolder passes each RedPacketMsg to the holder's
 * bindRedPaper.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.RedPacketMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.SystemMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.RedPacketMsgHolder;

public class RedPacketMsgDelegate extends BaseMsgDelegate<RedPacketMsg, RedPacketMsgHolder> {
    /**
     * Typed as a SystemMsgListener rather than a listener of its own kind; it is passed through to
     * each holder unchanged.
     */
    private SystemMsgListeners.SystemMsgListener listener;

    public RedPacketMsgDelegate(Activity activity, SystemMsgListeners.SystemMsgListener l) {
        this.activity = activity;
        listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull RedPacketMsgHolder redPacketMsgHolder, @NonNull RedPacketMsg data, ChatItemCallback chatItemCallback, int viewType) {
        redPacketMsgHolder.bindRedPaper(data);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // The view type does not pick a side here; every red packet item uses this layout.
        View view = inflater.inflate(R.layout.message_redpacket_item, parent, false);
        return new RedPacketMsgHolder(this.activity, view, this.listener);
    }
}

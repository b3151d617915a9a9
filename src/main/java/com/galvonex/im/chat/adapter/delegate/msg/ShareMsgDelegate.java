/*
 * Shows share messages: onCreateViewHolder chooses the right share layout for view type 0 or above
 * and the other share layout otherwise, builds a ShareMsgHolder with activity and listener, and
 * onBindViewHolder passes each ShareMsg to bindAppShare.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.ShareMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ShareMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.ShareMsgHolder;

/**
 * 分享消息
 */
public class ShareMsgDelegate extends BaseMsgDelegate<ShareMsg, ShareMsgHolder> {
    private ShareMsgListeners.ShareMsgListener listener;

    public ShareMsgDelegate(Activity activity, ShareMsgListeners.ShareMsgListener l) {
        this.activity = activity;
        this.listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull ShareMsgHolder shareMsgHolder, @NonNull
            ShareMsg data, ChatItemCallback chatItemCallback, int viewType) {
        // Binding ignores the item callback and view type; the side is fixed once by the layout
        // inflated.
        shareMsgHolder.bindAppShare(data);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // Negative view types get message_share_msg_item, whose name carries no side.
        View view = inflater.inflate(viewType > -1 ? R.layout.message_share_msg_right_item :
                R.layout.message_share_msg_item, parent, false);
        return new ShareMsgHolder(this.activity, view, this.listener);
    }

}

/*
 * Turns ForwardMessage items into reply-style app-share rows of the chat list. onCreateViewHolder
 * inflates a left or right layout and builds a ReplyTextHolder with the activity and the
 * traceless-message listener; onBindViewHolder passes each message and the shared item callback to
 * that holder.
 */
package com.galvonex.im.chat.adapter.delegate.msg.reply;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.TracelessMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.reply.ReplyTextHolder;
import com.galvonex.im.chat.reply.ForwardMessage;

public class ReplyAppShareProvider extends BaseMsgDelegate<ForwardMessage, ReplyTextHolder> {

    /**
     * Shared by every ReplyTextHolder this delegate creates.
     */
    private TracelessMsgListeners.TracelessMsgListener listener;

    public ReplyAppShareProvider(Activity activity, TracelessMsgListeners.TracelessMsgListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull ReplyTextHolder holder, @NonNull ForwardMessage data, ChatItemCallback itemCallback, int position) {
        holder.bind(data, itemCallback);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                               @NonNull ViewGroup group,
                                               int viewType) {
        // A viewType of 0 or more selects the right layout and -1 or less the left one; the view
        // is inflated against group for its layout params but not attached to it.
        View itemView = inflater.inflate(viewType > -1 ? R.layout.message_right_reply_app_share :
                R.layout.message_left_reply_app_share, group, false);
        return new ReplyTextHolder(activity, itemView, listener);
    }
}

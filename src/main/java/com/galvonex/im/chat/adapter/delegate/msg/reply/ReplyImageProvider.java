/*
 * Turns ReplyMessage items into reply rows that show an image. onCreateViewHolder inflates the
 * left or right reply-image layout and builds a ReplyImageHolder carrying the activity and the
 * traceless-message listener; onBindViewHolder gives each message and the item callback to that
 * holder to fill the row.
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
import com.galvonex.im.chat.adapter.reply.ReplyImageHolder;
import com.galvonex.im.chat.reply.ReplyMessage;

public class ReplyImageProvider extends BaseMsgDelegate<ReplyMessage, ReplyImageHolder> {

    /**
     * One listener instance is handed to every ReplyImageHolder built here.
     */
    private TracelessMsgListeners.TracelessMsgListener listener;

    public ReplyImageProvider(Activity activity, TracelessMsgListeners.TracelessMsgListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull ReplyImageHolder holder,
                               @NonNull ReplyMessage data,
                               ChatItemCallback itemCallback, int position) {
        holder.bind(data, itemCallback);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                               @NonNull ViewGroup group, int viewType) {
        // A viewType of 0 and above means the right layout, -1 and below the left; for example -1
        // yields message_left_reply_image.
        View itemView = inflater.inflate(viewType > -1 ? R.layout.message_right_reply_image :
                R.layout.message_left_reply_image, group, false);
        return new ReplyImageHolder(activity, itemView, listener);
    }
}

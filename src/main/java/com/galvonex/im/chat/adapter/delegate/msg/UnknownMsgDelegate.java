/*
 * Shows messages of the UnknownMsg kind: onCreateViewHolder picks a right or left layout by view
 * type and builds an UnknownMsgHolder with the activity and listener, and onBindViewHolder passes
 * each UnknownMsg to bindData.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.UnknownMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.UnknownMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.UnknownMsgHolder;

public class UnknownMsgDelegate extends BaseMsgDelegate<UnknownMsg, UnknownMsgHolder> {
    private UnknownMsgListeners.UnknownMsgListener listener;

    public UnknownMsgDelegate(Activity activity, UnknownMsgListeners.UnknownMsgListener l) {
        this.activity = activity;
        // The listener is stored for onCreateViewHolder, which gives it to every new holder.
        listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull UnknownMsgHolder unknownMsgHolder, @NonNull UnknownMsg data, ChatItemCallback chatItemCallback, int viewType) {
        // Only the message is passed; the callback and view type go unused.
        unknownMsgHolder.bindData(data);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // For example, view type 1 gives the right layout and -1 the left one.
        View view = inflater.inflate(viewType > -1 ? R.layout.message_right_unknow_item : R.layout.message_left_unknow_item, parent, false);
        return new UnknownMsgHolder(this.activity, view, this.listener);
    }
}

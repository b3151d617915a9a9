/*
 * Shows traceless messages: onCreateViewHolder chooses a right or left traceless layout by view
 * type and builds a TracelessMsgHolder with the activity and action listener, and onBindViewHolder
 * passes each TracelessMsg to bindData.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.TracelessMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.TracelessMsgActionListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.TracelessMsgHolder;

/**
 * 阅后即焚消息
 */
public class TracelessMsgDelegate extends BaseMsgDelegate<TracelessMsg, TracelessMsgHolder> {

    /**
     * Action listener given at construction; every holder this delegate creates receives the same
     * instance.
     */
    private TracelessMsgActionListeners.TracelessMsgActionListener listener;

    public TracelessMsgDelegate(Activity activity, TracelessMsgActionListeners.TracelessMsgActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull TracelessMsgHolder holder, @NonNull TracelessMsg data, ChatItemCallback chatItemCallback, int viewType) {
        // The item callback and view type are not forwarded to the holder.
        holder.bindData(data);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // View type 0 or above selects the right layout, and -1 and below select the left.
        View view = inflater.inflate(viewType > -1 ? R.layout.message_right_traceless_item : R.layout.message_left_traceless_item, parent, false);
        return new TracelessMsgHolder(this.activity, view, this.listener);
    }

}

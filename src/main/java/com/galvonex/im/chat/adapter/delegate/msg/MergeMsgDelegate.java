/*
 * Shows merge messages: onCreateViewHolder chooses a right or left merge layout by view type and
 * wraps it in a MergeMsgHolder with the activity and listener, and onBindViewHolder hands each
 * MergeMessageWrapper to bind.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.MergeMessageWrapper;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.MergeMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.MergeMsgHolder;

public class MergeMsgDelegate extends BaseMsgDelegate<MergeMessageWrapper, MergeMsgHolder> {
    private MergeMsgListeners.MergeMsgListener listener;

    public MergeMsgDelegate(Activity activity, MergeMsgListeners.MergeMsgListener l) {
        this.activity = activity;
        listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull MergeMsgHolder mergeMsgHolder, @NonNull MergeMessageWrapper data, ChatItemCallback chatItemCallback, int viewType) {
        // The item callback and view type are not forwarded; the holder gets only the message.
        mergeMsgHolder.bind(data);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // View type 0 or above gives the right layout, and negative values give the left.
        View view = inflater.inflate(viewType > -1 ? R.layout.message_right_merge_item : R.layout.message_left_merge_item, parent, false);
        return new MergeMsgHolder(this.activity, view, this.listener);
    }
}

/*
 * Shows text messages: onCreateViewHolder inflates a left or right text layout from the view type
 * and builds a TextMsgHolder with the activity and listener, and onBindViewHolder passes each
 * TextMsg and item callback to bindData.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.TextMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.TracelessMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.TextMsgHolder;

public class TextMsgDelegate extends BaseMsgDelegate<TextMsg, TextMsgHolder> {
    /**
     * Typed as a TracelessMsgListener and handed to each TextMsgHolder.
     */
    private TracelessMsgListeners.TracelessMsgListener listener;

    public TextMsgDelegate(Activity activity, TracelessMsgListeners.TracelessMsgListener l) {
        this.activity = activity;
        listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull TextMsgHolder holder, @NonNull TextMsg data, ChatItemCallback chatItemCallback, int viewType) {
        holder.bindData(data, chatItemCallback);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // Only exactly -1 selects the left layout; every other value, including 0 and -2, selects
        // the right one.
        View view = inflater.inflate(viewType == -1 ? R.layout.message_left_text_item : R.layout.message_right_text_item, parent, false);
        return new TextMsgHolder(this.activity, view, this.listener);
    }
}

package com.galvonex.im.chat.adapter.listener;

import android.app.Activity;

import com.galvonex.im.chat.adapter.MessageAdapter;

/**
 * The chat screen and its message list, as the voice click listener needs them.
 */
public class ChatAdapterHost {
    public Activity mActivity;
    public MessageAdapter adapter;

    public ChatAdapterHost(Activity activity, MessageAdapter adapter) {
        this.mActivity = activity;
        this.adapter = adapter;
    }
}

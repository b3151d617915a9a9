/*
 * Shows file messages in the chat list: onCreateViewHolder picks a right or left file layout from
 * the view type and wraps it in a FileMsgHolder with the listener, and onBindViewHolder passes
 * each FileMessageWrapper to that holder.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.FileMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.FileMsgHolder;

public class FileMsgDelegate extends BaseMsgDelegate<FileMessageWrapper, FileMsgHolder> {
    private FileMsgListeners.FileMsgListener listener;

    public FileMsgDelegate(Activity activity, FileMsgListeners.FileMsgListener l) {
        // The activity field comes from BaseMsgDelegate; FileMsgHolder is built without it.
        this.activity = activity;
        listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull FileMsgHolder fileMsgHolder, @NonNull FileMessageWrapper data, ChatItemCallback chatItemCallback, int viewType) {
        fileMsgHolder.bindFile(data);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // View type 0 or above selects the right layout, and -1 and below select the left one.
        View view = inflater.inflate(viewType > -1 ? R.layout.message_right_file_item : R.layout.message_left_file_item, parent, false);
        return new FileMsgHolder(view, this.listener);
    }
}

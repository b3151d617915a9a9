/*
 * Shows video messages: onCreateViewHolder picks a right or left video layout by view type and
 * builds a VideoMsgHolder with the activity and listener, and onBindViewHolder passes each
 * VideoMsg together with the view type to bindData.
 */
package com.galvonex.im.chat.adapter.delegate.msg;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.VideoMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.VideoMsgListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.holder.VideoMsgHolder;

public class VideoMsgDelegate extends BaseMsgDelegate<VideoMsg, VideoMsgHolder> {
    private VideoMsgListeners.VideoMsgListener listener;

    public VideoMsgDelegate(Activity activity, VideoMsgListeners.VideoMsgListener l) {
        this.activity = activity;
        listener = l;
    }

    @Override
    protected void onBindViewHolder(@NonNull VideoMsgHolder videoMsgHolder,
                     @NonNull VideoMsg data, ChatItemCallback chatItemCallback, int viewType) {
        // Unlike the other delegates here, the view type is forwarded to bindData as well; the
        // item callback is not.
        videoMsgHolder.bindData(data, viewType);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        // View type 0 or above selects the right layout, and -1 and below select the left.
        View view = inflater.inflate(viewType > -1 ? R.layout.message_right_video_item : R.layout.message_left_video_item, parent, false);
        return new VideoMsgHolder(this.activity, view, this.listener);
    }


}

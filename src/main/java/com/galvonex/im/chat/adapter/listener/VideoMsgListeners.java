package com.galvonex.im.chat.adapter.listener;

import android.widget.ImageView;
import com.galvonex.im.chat.entity.VideoMsg;
import com.melvenix.android.ui.view2.CircleProgressView;

public class VideoMsgListeners {

    /**
     * A tap on a video message.
     */
    public interface VideoMsgListener {
        void onClick(VideoMsg msg, CircleProgressView progressView, ImageView playIcon, String previewUrl, int position);
    }
}

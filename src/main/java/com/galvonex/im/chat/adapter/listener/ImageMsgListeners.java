package com.galvonex.im.chat.adapter.listener;

import android.view.View;

import com.galvonex.im.chat.entity.ImageMsg;

public class ImageMsgListeners {

    /**
     * A tap on an image message (opens the gallery at it).
     */
    public interface ImageMsgListener {
        void onClick(View view, ImageMsg msg);
    }
}

package com.galvonex.im.chat.adapter.listener;

import com.galvonex.im.chat.entity.ImageTextMsg;

public class ImageTextMsgListeners {

    /**
     * A tap on an article of a news message.
     */
    public interface ImageTextMsgListener {
        void onClick(ImageTextMsg msg, ImageTextMsg.Attach attach);
    }
}

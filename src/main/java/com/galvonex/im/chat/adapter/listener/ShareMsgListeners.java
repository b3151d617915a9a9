package com.galvonex.im.chat.adapter.listener;

import com.galvonex.im.chat.entity.ShareMsg;

public class ShareMsgListeners {

    /**
     * A tap on a shared card.
     */
    public interface ShareMsgListener {
        void onClick(ShareMsg msg);
    }
}

package com.galvonex.im.chat.adapter.listener;

import com.galvonex.im.chat.entity.RedPacketMsg;

public class SystemMsgListeners {

    /**
     * A tap on a red packet message.
     */
    public interface SystemMsgListener {
        void onClick(RedPacketMsg msg);
    }
}

package com.galvonex.im.chat.adapter.listener;

public class UnknownMsgListeners {

    /**
     * A tap on a message of an unknown type (offers to update the app).
     */
    public interface UnknownMsgListener {
        void onClick();
    }
}

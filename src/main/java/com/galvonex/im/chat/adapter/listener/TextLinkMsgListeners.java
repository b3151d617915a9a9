package com.galvonex.im.chat.adapter.listener;

import com.galvonex.im.chat.entity.SystemMsg;

public class TextLinkMsgListeners {

    /**
     * Taps in a system message: its link, and editing a withdrawn text again.
     */
    public interface TextLinkMsgListener {
        void onLinkClick(SystemMsg message);
        void onReEditClick(String content, String paramJson);
    }
}

package com.galvonex.im.chat.adapter.listener;

import android.view.View;

public class TextMsgListeners {

    /**
     * A tap on a link of a text-link message.
     */
    public interface TextMsgListener {
        void onClick(View view);
    }
}

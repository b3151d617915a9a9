package com.galvonex.im.chat.adapter.listener;

import com.galvonex.im.chat.appmsg.AppLinkMessage;

public class BusinessCardListeners {

    /**
     * A tap on a business card or app link message.
     */
    public interface BusinessCardListener {
        void onClick(AppLinkMessage msg);
    }
}

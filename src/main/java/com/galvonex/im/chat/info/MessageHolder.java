/*
 * Wraps a SendMessageResponse and gives direct access to the SendMessageItem inside it.
 */
package com.galvonex.im.chat.info;

import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.model.SendMessageItem;

public class MessageHolder {
    private SendMessageResponse message;

    public MessageHolder(SendMessageResponse msg){
        this.message = msg;
    }

    /**
     * Returns null when no response was given, instead of calling getMessage on a null reference.
     */
    public SendMessageItem getSessionInfo(){
        return (message == null ? null : message.getMessage());
    }

    public SendMessageResponse getMessage() {
        return message;
    }
}

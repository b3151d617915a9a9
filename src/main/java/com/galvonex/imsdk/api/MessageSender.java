/*
 * Sends one chat message and reports the server's record of it through a callback.
 */
package com.galvonex.imsdk.api;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.SentMessage;

public interface MessageSender {

    void sendMessage(ChatMessage message, ResultCallback<SentMessage> callback);

}

/*
 * Receives incoming pushed messages and updates about items that are being sent.
 */
package com.galvonex.im.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.imsdk.model2.SentMessage;

public interface MessagePushListener {

    void onMessageReceived(SentMessage message);

    void onMessageUpdated(SendMessageItem sendItem);
}

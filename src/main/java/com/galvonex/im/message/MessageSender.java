/*
 * Sends queued message items with a result callback, and supports flushing, retrying and
 * cancelling one or all sends, plus applying server updates.
 */
package com.galvonex.im.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.imsdk.model2.SentMessage;

public interface MessageSender {

    void send(SendMessageItem sendItem, MessageSendCallback callback);

    void flushQueue();

    void cancelAllSending();

    void onSendUpdate(SentMessage message);

    void retry(SendMessageItem item);

    void cancelSending(SendMessageItem item);
}

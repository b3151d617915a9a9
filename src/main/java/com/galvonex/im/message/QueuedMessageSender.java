package com.galvonex.im.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.client.IMClient;
import com.galvonex.imsdk.model2.SentMessage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Sends messages one after another through IMClient, in the order they were queued, and reports
 * each result to the callback given with the message.
 */
public class QueuedMessageSender implements MessageSender {

    private final LinkedList<SendMessageItem> queue = new LinkedList<>();
    private final Map<String, MessageSendCallback> callbacks = new HashMap<>();
    private SendMessageItem sending;

    @Override
    public synchronized void send(SendMessageItem sendItem, MessageSendCallback callback) {
        if (sendItem == null) {
            return;
        }
        if (callback != null && !TextUtils.isEmpty(sendItem.msgId)) {
            callbacks.put(sendItem.msgId, callback);
        }
        if (!queue.contains(sendItem) && sendItem != sending) {
            queue.add(sendItem);
        }
        flushQueue();
    }

    @Override
    public synchronized void flushQueue() {
        if (sending != null || queue.isEmpty()) {
            return;
        }
        sending = queue.poll();
        IMClient.getInstance().sendMessage(sending, new ResultCallback<SentMessage>() {
            @Override
            public void onResult(SentMessage result) {
                onSendUpdate(result);
            }
        });
    }

    @Override
    public void cancelAllSending() {
        synchronized (this) {
            queue.clear();
            callbacks.clear();
        }
        MsgCacheItem.cancelAllSending();
    }

    /**
     * The result of the message being sent: its callback hears of it, then the next one goes.
     */
    @Override
    public void onSendUpdate(SentMessage message) {
        SendMessageItem item;
        MessageSendCallback callback;
        synchronized (this) {
            item = sending;
            sending = null;
            callback = item == null ? null : callbacks.remove(item.msgId);
        }
        if (item != null && callback != null) {
            if (message != null && message.isSuccess()) {
                callback.onSendResult(true, item.msgId);
            } else {
                callback.onSendFailed(item.msgId);
                if (message != null && !TextUtils.isEmpty(message.getErrorMsg())) {
                    callback.onNotice(message.getErrorCode(), message.getErrorMsg());
                }
            }
        }
        flushQueue();
    }

    @Override
    public void retry(SendMessageItem item) {
        MessageSendCallback callback;
        synchronized (this) {
            callback = item == null ? null : callbacks.get(item.msgId);
        }
        send(item, callback);
    }

    @Override
    public synchronized void cancelSending(SendMessageItem item) {
        if (item != null) {
            queue.remove(item);
            callbacks.remove(item.msgId);
        }
    }
}

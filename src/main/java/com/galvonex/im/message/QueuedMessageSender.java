package com.galvonex.im.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.melvenix.android.util.BusProvider;
import com.galvonex.im.chat.info.MessageHolder;
import com.galvonex.im.client.IMClient;
import com.galvonex.im.client.MessageConverter;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.request.UploadFileRequest;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Sends messages one after another through IMClient, in the order they were queued, and reports
 * each result to the callback given with the message. A video is uploaded before its message goes.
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
        if (sending.msgType == 8 && sending.isVideo && sending.filePath != null) {
            uploadVideo(sending);
            return;
        }
        IMClient.getInstance().sendMessage(sending, new ResultCallback<SentMessage>() {
            @Override
            public void onResult(SentMessage result) {
                onSendUpdate(result);
            }
        });
    }

    /**
     * A video's thumbnail and file (its filePath, in that order) go up first through
     * MessageSenderWorker.uploadVideoFiles; the message then goes with their file ids in place of
     * the device's paths.
     */
    private void uploadVideo(final SendMessageItem item) {
        UploadFileRequest upload = new UploadFileRequest(null);
        upload.setFilePaths(item.filePath);
        EcLiteDispatcher.getMessageSenderWorker().uploadVideoFiles(upload, item.publicId, item.groupId, item.toUserId, item)
                .subscribe(new Consumer<List<SendMessageItem>>() {
            @Override
            public void accept(List<SendMessageItem> items) {
                if (items.isEmpty()) {
                    onSendUpdate(null);
                    return;
                }
                IMClient.getInstance().sendMessage(items.get(0), new ResultCallback<SentMessage>() {
                    @Override
                    public void onResult(SentMessage result) {
                        onSendUpdate(result);
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                onSendUpdate(null);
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
     * The result of the message being sent: its callback hears of it on the main thread (the chat
     * updates its rows there), then the next one goes.
     */
    @Override
    public void onSendUpdate(final SentMessage message) {
        final SendMessageItem item;
        final MessageSendCallback callback;
        synchronized (this) {
            item = sending;
            sending = null;
            callback = item == null ? null : callbacks.remove(item.msgId);
        }
        if (item != null && (callback != null || message != null)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        report(item, callback, message);
                    } else {
                        // a message sent without a callback: the chat puts the server's copy (its
                        // id, time and unread count) in the pending one's place
                        BusProvider.post(new MessageHolder(MessageConverter.toSendMessageResult(message)));
                    }
                }
            });
        }
        flushQueue();
    }

    private static void report(SendMessageItem item, MessageSendCallback callback, SentMessage message) {
        if (message != null && message.isSuccess()) {
            callback.onSendResult(true, item.msgId);
        } else {
            callback.onSendFailed(item.msgId);
            if (message != null && !TextUtils.isEmpty(message.getErrorMsg())) {
                callback.onNotice(message.getErrorCode(), message.getErrorMsg());
            }
        }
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

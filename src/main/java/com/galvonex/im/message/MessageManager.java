package com.galvonex.im.message;

import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;

/**
 * Entry for messages that leave the app outside the chat screen (forwards), and for the read
 * state of a chat.
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    /**
     * At start messages left "sending" by an earlier run are marked failed, so they can be resent.
     */
    public void init() {
        MsgCacheItem.cancelAllSending();
    }

    /**
     * Queues a copy of the message for sending, so the caller may readdress the same item and save
     * it again (a forward to several chats does) while the copy waits in the queue.
     */
    public void saveMessage(SendMessageItem item) {
        MessageSenderFactory.getInstance().send((SendMessageItem) item.clone(), null);
    }

    /**
     * Clears the chat's unread count; with markMessages its cached messages are marked read too.
     */
    public void markGroupRead(String groupId, boolean markMessages) {
        new GroupCacheDao(MelvenixApplication.getContext(), 0, null).clearUnreadCount(groupId);
        if (markMessages) {
            MsgCacheItem.markAllAsRead(groupId);
        }
    }
}

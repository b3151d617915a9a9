package com.galvonex.im.message;

/**
 * Gives the app's one message send queue.
 */
public class MessageSenderFactory {

    private static volatile MessageSender instance;

    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSenderFactory.class) {
                if (instance == null) {
                    instance = new QueuedMessageSender();
                }
            }
        }
        return instance;
    }
}

package com.galvonex.pubacc;

/**
 * Bus event: whether the public account's manager has unread messages.
 */
public class EasFlag {

    public final boolean hasUnread;

    public EasFlag(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }
}

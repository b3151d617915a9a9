package com.melvenix.android.event;

import com.melvenix.android.domain.MessageCount;

/**
 * Posted when the to-do unread count changed.
 */
public class TodoUnreadChangedEvent {
    public final MessageCount session;

    public TodoUnreadChangedEvent(MessageCount session) {
        this.session = session;
    }
}

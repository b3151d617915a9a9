package com.melvenix.android.event;

import com.melvenix.android.domain.MessageCount;

/**
 * Posted when the session's unread counts changed.
 */
public class SessionEvent {
    public final MessageCount session;

    public SessionEvent(MessageCount session) {
        this.session = session;
    }
}

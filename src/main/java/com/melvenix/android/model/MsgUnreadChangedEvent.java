package com.melvenix.android.model;

/**
 * Posted when the unread count of the loaded messages changed.
 */
public class MsgUnreadChangedEvent {
}

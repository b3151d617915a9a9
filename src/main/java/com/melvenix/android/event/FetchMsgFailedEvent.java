package com.melvenix.android.event;

/**
 * Posted when fetching a chat's messages failed.
 */
public class FetchMsgFailedEvent {
}

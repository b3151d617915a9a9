package com.melvenix.android.event;

/**
 * Asks the launcher badge and unread counters to refresh.
 */
public class RefreshBadgeEvent {
}

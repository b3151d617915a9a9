package com.melvenix.android.event;

/**
 * Posted after the user's work status changed.
 */
public class WorkStatusChangedEvent {
}

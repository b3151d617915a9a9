package com.melvenix.android.event;

/**
 * Posted after message read marks were synced.
 */
public class MessageReadEvent {
}

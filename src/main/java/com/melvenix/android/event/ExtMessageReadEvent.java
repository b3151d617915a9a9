package com.melvenix.android.event;

/**
 * Posted after read marks of external-contact messages were synced.
 */
public class ExtMessageReadEvent {
}

package com.melvenix.android.event;

/**
 * Posted when a person was removed (e.g. as a department manager) on another device.
 */
public class PersonDeleteEvent {
    public String personId;
}

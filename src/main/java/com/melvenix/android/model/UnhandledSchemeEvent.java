package com.melvenix.android.model;

/**
 * Posted when a deep link matched no handler and no activity could open it.
 */
public class UnhandledSchemeEvent {
}

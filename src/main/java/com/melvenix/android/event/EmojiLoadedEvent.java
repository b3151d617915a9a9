package com.melvenix.android.event;

/**
 * Posted once the emoji data set has been read, so emoji panels can refresh.
 */
public class EmojiLoadedEvent {
}

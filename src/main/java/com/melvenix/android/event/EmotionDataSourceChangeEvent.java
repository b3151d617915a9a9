package com.melvenix.android.event;

/**
 * Posted when the stored emotion (sticker) list changes.
 */
public class EmotionDataSourceChangeEvent {
}

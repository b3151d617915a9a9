/*
 * Event object tagged with an EventType whose one constant is BLUETOOTH_CHANGE.
 */
package com.melvenix.android.model;

/**
 * 检测到蓝牙有变化
 */
public class BluetoothEvent {

	public static enum EventType {
		BLUETOOTH_CHANGE;
	}

	private EventType eventType;

	public EventType getEventType() {
		return eventType;
	}
}

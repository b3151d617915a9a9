package com.galvonex.accessibilitysdk.launcher;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sends each accessibility event to every registered listener. One shared instance is reached
 * through getInstance.
 */
public class EventDispatcher {

	private HashMap<String, AccessibilityEventListener> listeners;
	private static EventDispatcher instance = new EventDispatcher();
	private Lock listLock = new ReentrantLock();
	
	public EventDispatcher() {
		listeners = new HashMap<String, AccessibilityEventListener>();
	}

	public static EventDispatcher getInstance() {
		return instance;
	}

	/**
	 * Tags match case-sensitively here, so reusing a tag replaces its listener. "A" and "a" are
	 * kept as two entries, though removeListener drops both.
	 */
	public void addListener(String tag, AccessibilityEventListener listener) {
		listLock.lock();
		try {
			this.listeners.put(tag, listener);
		}
		finally {
			listLock.unlock();
		}
	}
	
	// Removes every listener whose tag matches, ignoring case
	public void removeListener(String tag) {
		listLock.lock();
		try {
			Iterator<Map.Entry<String, AccessibilityEventListener>> iterator = this.listeners.entrySet().iterator();
			while (iterator.hasNext()) {
				if (tag.equalsIgnoreCase(iterator.next().getKey())) {
					iterator.remove();
				}
			}
		}
		finally {
			listLock.unlock();
		}
	}
	
	/**
	 * Listeners run while the lock is held. Dispatch walks a copy of the map, so a listener that
	 * adds or removes listeners only affects later events.
	 */
	public void onAccessibilityEvent(AccessibilityService thisService, AccessibilityEvent event) {
		if (listeners == null) { return ;}
		listLock.lock();
		try {
			for (Map.Entry<String, AccessibilityEventListener> entry :new HashMap<String, AccessibilityEventListener>(this.listeners).entrySet()) {
				Object obj = entry.getValue();
				if (obj != null && obj instanceof AccessibilityEventListener) {
				    AccessibilityEventListener listener = (AccessibilityEventListener) obj;
					listener.onAccessibilityEvent(thisService, event);
				}
			}
		}
		finally {
			listLock.unlock();
		}
	}
	
}

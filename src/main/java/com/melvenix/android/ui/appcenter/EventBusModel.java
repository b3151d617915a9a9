/*
 * Process-wide event dispatcher that delivers a posted object to the listeners filed under its
 * exact runtime class, holding each listener only weakly. post serializes deliveries under the
 * instance lock, and listeners run synchronously on the posting thread.
 */
package com.melvenix.android.ui.appcenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBusModel {
    private final String TAG = "EventModel";
    private final boolean DEBUG = false;

    public interface EventListener2<AcceptEvent> {
        void onEvent(AcceptEvent event);
    }

    private final String classPrefix = "class ";

    public EventBusModel() {
    }

    // 接收方关系：class->listeners
    private Map<Class<?>, List<WeakReference<EventListener2>>> listenersByType = new HashMap<Class<?>, List<WeakReference<EventListener2>>>();

    private void notifyListeners(final Object event) {
        // The lookup uses event.getClass() exactly, so listeners filed under a superclass or
        // interface of the event receive nothing.
        List<WeakReference<EventListener2>> listeners = listenersByType.containsKey(event.getClass()) ? listenersByType.get(event.getClass()) : null;

        if (listeners != null) {
            // Walks backward so removing a cleared reference at i does not shift the entries still
            // to visit.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                final EventListener2 listener = listeners.get(i).get();
                if (listener == null) {
                    listeners.remove(i);
                } else {
                    listener.onEvent(event);
                }
            }
        }
    }

    public synchronized void post(Object event) {
        notifyListeners(event);
    }

    private static volatile EventBusModel instance = null;

    public static EventBusModel getInstance() {
        if (instance == null) {
            synchronized (EventBusModel.class) {
                if (instance == null) {
                    instance = new EventBusModel();
                }
            }
        }

        return instance;
    }
}

// Stand-in for the Baidu speech SDK (com.baidu.speech): the native wake-up engine is not rebuilt
// here; the engine it makes keeps its listeners and answers every start command with an error event.
package com.baidu.speech;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new EventManager() {
            private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

            @Override
            public void registerListener(EventListener listener) {
                listeners.addIfAbsent(listener);
            }

            @Override
            public void unregisterListener(EventListener listener) {
                listeners.remove(listener);
            }

            @Override
            public void send(String command, String params, byte[] data, int offset, int length) {
                if (command != null && command.endsWith(".start")) {
                    String error = "{\"error\":-1,\"desc\":\"no speech engine\"}";
                    for (EventListener listener : listeners) {
                        listener.onEvent(command.substring(0, command.length() - ".start".length()) + ".error",
                                error, null, 0, 0);
                    }
                }
            }
        };
    }
}

package com.melvenix.android.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of listeners and hands each event to all of them on the main thread. A subclass
 * says how one event reaches one listener (notifyListeners(listener, event, args)) and may handle
 * its own messages posted to the main-thread handler (handleMessage).
 */
public abstract class ListenerManager<L extends ListenerManager.Listener, E> {

    /**
     * Marker of the listeners a manager accepts.
     */
    public interface Listener {
    }

    private final List<L> listeners = new ArrayList<L>();

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ListenerManager.this.handleMessage(msg);
        }
    };

    public void register(L listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregister(L listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends the event to every registered listener, on the main thread.
     */
    protected void notifyListeners(final E event, final Object... args) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event, args);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event, args);
                }
            });
        }
    }

    private void dispatch(E event, Object... args) {
        List<L> copy;
        synchronized (listeners) {
            copy = new ArrayList<L>(listeners);
        }
        for (L listener : copy) {
            notifyListeners(listener, event, args);
        }
    }

    protected void handleMessage(Message message) {
    }

    protected abstract void notifyListeners(L listener, E event, Object... args);
}

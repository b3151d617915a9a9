/*
 * Keeps a synchronized list of activity-result listeners and passes each result to them. Listeners
 * are matched by identity, nulls are stripped before every operation, and onActivityResult
 * unregisters any listener that returns false. Each public method is synchronized on the instance.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bluetooth;

import android.content.Intent;

import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ActivityResultModel {
    private List<ActivityResultListener> listeners = Collections
            .synchronizedList(new LinkedList<ActivityResultListener>());

    /**
     * Walks backward so that removing an element never shifts the indices still to be checked.
     */
    private void removeNulls(List<ActivityResultListener> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }

    public synchronized void addListener(ActivityResultListener listener) {
        if (listener != null) {
            removeNulls(listeners);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i) == listener) {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    public synchronized void clear() {
        listeners.clear();
    }

    public synchronized void removeListener(ActivityResultListener listener) {
        removeNulls(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                break;
            }
        }
    }

    /**
     * Calls listeners from newest to oldest, so removing the current one leaves earlier indices
     * intact. The size checks guard against a callback shrinking the list, and listeners added
     * during dispatch land past i and wait for the next result.
     */
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        removeNulls(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.size() == 0) {
                break;
            }
            if (i <= listeners.size() - 1) {
                ActivityResultListener l = listeners.get(i);

                boolean interrupt = !l.onActivityResult(requestCode, resultCode, data);
                if (interrupt) {
                    removeListener(l);
                }
            }
        }
    }
}

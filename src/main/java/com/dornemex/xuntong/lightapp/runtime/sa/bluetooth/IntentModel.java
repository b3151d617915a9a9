/*
 * Keeps a synchronized list of ActivityResultListener2 instances. Adding ignores nulls and
 * identity duplicates, removal drops the first identity match, and nulls are stripped first.
 * dispatch hands the context and intent to every listener's onShareResult, newest first. Unlike
 * activity-result dispatch, it unregisters nobody, whatever the listener does.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bluetooth;

import android.content.Context;
import android.content.Intent;

import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener2;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IntentModel {
    private List<ActivityResultListener2> listeners = Collections
            .synchronizedList(new LinkedList<ActivityResultListener2>());

    private void removeNulls(List<ActivityResultListener2> l) {
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i) == null) {
                l.remove(i);
            }
        }
    }

    public synchronized void addListener(ActivityResultListener2 listener) {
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

    public synchronized void removeListener(ActivityResultListener2 l) {
        removeNulls(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == l) {
                listeners.remove(i);
                break;
            }
        }
    }

    /**
     * Listeners stay registered after dispatch. The size checks matter only if a callback removes
     * entries through removeListener while the loop runs.
     */
    public synchronized void dispatch(Context context, Intent intent) {
        removeNulls(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.size() == 0) {
                break;
            }
            if (i <= listeners.size() - 1) {
                ActivityResultListener2 l = listeners.get(i);

                l.onShareResult(context, intent);
            }
        }
    }
}

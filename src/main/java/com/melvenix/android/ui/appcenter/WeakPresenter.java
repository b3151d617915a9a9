/*
 * Uses the same listener registry and dispatch as StrongPresenter, but holds each client through a
 * WeakReference, so a client referenced nowhere else can be garbage-collected and then silently
 * stops receiving events. Cleared references are pruned on each register, unregister and notify.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class WeakPresenter<Client, Type> {
    protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    protected List<WeakReference<Client>> listeners = Collections.synchronizedList(new LinkedList<WeakReference<Client>>());

    /**
     * UI线程中处理消息
     */
    protected abstract void handleUiMessage(Message msg);

    private void removeNulls(List<WeakReference<Client>> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            // Drops both null entries and references whose client has already been collected.
            if (list.get(i) == null || list.get(i).get() == null) {
                list.remove(i);
            }
        }
    }

    /**
     * 事件分发
     */
    protected abstract void onDispatch(Client client, Type type, Object... data);

    protected synchronized void notifyListeners(Type type, Object... data) {
        removeNulls(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            int currentSize = listeners.size();
            if (currentSize == 0) {
                // 如果回调导致listeners被清空，则中断回调
                break;
            }
            if (i <= currentSize - 1) {
                // 回调执行后可能导致listener从listeners中删除
                Client client = listeners.get(i).get();
                if (client != null) {
                    onDispatch(client, type, data);
                }
            }
        }
    }

    /**
     * 注册
     */
    public synchronized void register(Client client) {
        if (client != null) {
            removeNulls(listeners);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                // The identity check keeps one reference per client.
                if (listeners.get(i).get() == client) {
                    return;
                }
            }
            // Only a weak reference is stored, so the caller must keep its own strong reference
            // for as long as it wants events.
            listeners.add(new WeakReference<>(client));
        }
    }

    /**
     * 解注册
     */
    public synchronized void unregister(Client client) {
        removeNulls(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            // After pruning no referent is null, so unregister(null) removes nothing; otherwise
            // the first identity match from the end is removed.
            if (listeners.get(i).get() == client) {
                listeners.remove(i);
                return;
            }
        }
    }

    public interface WeakPresenterCallback {
    }
}

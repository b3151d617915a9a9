/*
 * Base for presenters that hold listeners by strong reference and dispatch typed events to them,
 * with subclasses mapping each event to a listener call in onDispatch. register, unregister and
 * notifyListeners share the instance lock, and dispatch runs on the calling thread, while
 * mUiHandler forwards main-looper messages to handleUiMessage.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class StrongPresenter<Client, Type> {
    protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    protected List<Client> listeners = Collections.synchronizedList(new LinkedList<Client>());

    /**
     * UI线程中处理消息
     */
    protected abstract void handleUiMessage(Message msg);

    private void removeNulls(List<Client> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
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
        // Back to front, with a size check at each step: with listeners A, B and C, i=2 calls C,
        // and if C unregisters itself the size becomes 2 while i=1 and i=0 still reach B and A.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            int currentSize = listeners.size();
            if (currentSize == 0) {
                // 如果回调导致listeners被清空，则中断回调
                break;
            }
            if (i <= currentSize - 1) {
                // 回调执行后可能导致listener从listeners中删除
                onDispatch(listeners.get(i), type, data);
            }
        }
    }

    /**
     * 注册
     */
    public synchronized void register(Client client) {
        // Duplicate registration is ignored by identity, and null is ignored, so a client is held
        // at most once.
        if (client != null) {
            removeNulls(listeners);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i) == client) {
                    return;
                }
            }
            listeners.add(client);
        }
    }

    /**
     * 解注册
     */
    public synchronized void unregister(Client client) {
        removeNulls(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == client) {
                listeners.remove(i);
                return;
            }
        }
    }
}

// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; it keeps the listeners; no message arrives.
package com.tencent;

import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private final CopyOnWriteArrayList<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private TIMGroupEventListener groupEventListener;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.addIfAbsent(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setGroupEventListener(TIMGroupEventListener listener) {
        groupEventListener = listener;
    }
}

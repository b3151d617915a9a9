// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; it keeps the connection listener; the connection is never made.
package com.tencent.timint;

import com.tencent.TIMConnListener;

public class TIMIntManager {
    private static final TIMIntManager INSTANCE = new TIMIntManager();
    private TIMConnListener connectionListener;

    public static TIMIntManager getInstance() {
        return INSTANCE;
    }

    public void setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
    }
}

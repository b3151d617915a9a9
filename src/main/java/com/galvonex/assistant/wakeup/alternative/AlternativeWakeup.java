package com.galvonex.assistant.wakeup.alternative;

import android.os.Handler;
import android.os.Looper;

import com.galvonex.assistant.wakeup.WakeupBase;
import com.galvonex.assistant.wakeup.WakeupCallback;

/**
 * Wakeup without a wake-word engine: once started it wakes at once, on the main thread, unless it
 * is cancelled first.
 */
public class AlternativeWakeup extends WakeupBase {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable wake;

    public AlternativeWakeup(final WakeupCallback callback) {
        this.wake = new Runnable() {
            @Override
            public void run() {
                started = false;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
    }

    @Override
    public void doStop() {
        handler.removeCallbacks(wake);
    }

    @Override
    public void doStart() {
        handler.post(wake);
    }
}

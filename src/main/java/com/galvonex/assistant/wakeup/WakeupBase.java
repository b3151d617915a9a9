/*
 * Guards wake-word start and stop with a started flag and two settings checks, leaving the engine
 * work to subclasses.
 */
package com.galvonex.assistant.wakeup;

import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;

/**
 * 唤醒词监听基类
 */
public abstract class WakeupBase implements Wakeup {

    protected boolean started;

    public WakeupBase() {
        this.started = false;
    }

    public abstract void doStop();

    public abstract void doStart();

    private boolean canStartWakeup() {
        // Start is refused when already started or when either settings check is false, so
        // repeated start calls never start twice.
        return !started
                && TeamSettings.isVoiceAssistantWakeUp()
                && AppSettings.isAssistantShow();
    }

    @Override
    public void cancel() {
        if (started) {
            doStop();
            started = false;
        }
    }

    @Override
    public void start() {
        if (canStartWakeup()) {
            doStart();
            started = true;
        }
    }
}

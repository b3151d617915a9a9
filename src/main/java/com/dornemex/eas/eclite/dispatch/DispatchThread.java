/*
 * Base for the single-thread workers. Each instance names itself after its class, starts its
 * thread in the constructor, and loops taking messages from its own MessageQueue and passing them
 * to the subclass's handleMessage. Callers post work with sendMessageDelayed, which schedules
 * against the uptime clock. Subclasses report results through notifyListeners, which reaches only
 * listeners whose type matches. A negative what ends the loop, and that is how shutdown stops it.
 */
package com.dornemex.eas.eclite.dispatch;

import android.os.SystemClock;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.galvonex.utils.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class DispatchThread extends Thread {
    private AtomicBoolean running = new AtomicBoolean(true);
    private MessageQueue msgQ    = new MessageQueue();
    private List<DispatchListener> listeners = new LinkedList<>();

    DispatchThread() {
        setName(getClass().getSimpleName());
        start();
        Logger.info("EcLiteService", getName() + " start");
    }

    public void addListener(DispatchListener listener) {
        // Removing first means each listener, compared by equals, is in the list once even if it
        // is registered repeatedly.
        removeListener(listener);
        listeners.add(listener);
    }

    public void removeListener(DispatchListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    abstract void handleMessage(DispatchMessage msg);

    @Override
    public void run() {
        while (running.get()) {
            Logger.info("EcLiteService", getName() + " loop");
            try {
                DispatchMessage msg = msgQ.next();
                // Non-negative codes are work. Negative codes are the stop signal that shutdown
                // posts.
                if (msg.what >= 0) {
                    handleMessage(msg);
                } else {
                    running.set(false);
                    break;
                }
            } catch(Exception e) {
                continue;
            }
        }
        Logger.info("EcLiteService", getName() + " stop");
    }

    public void sendMessageDelayed(DispatchMessage msg, int delayTime) {
        // The due time is uptime plus the delay. For example, a delay of 100 at uptime 5000 is due
        // at 5100. Uptime does not advance while the device is in deep sleep.
        msgQ.enqueueMessage(msg, SystemClock.uptimeMillis() + delayTime);
    }

    public void removeMessages(int what) {
        msgQ.removeMessages(what);
    }

    public void shutdown() {
        Logger.info("EcLiteService", getName() + " ondestroy");
        // Clearing running makes the loop exit after its current iteration. The stop message, due
        // immediately, also ends the loop when it is the next message taken.
        running.set(false);
        DispatchMessage stopMessage = new DispatchMessage();
        // 用负值通知服务停止
        stopMessage.what = -10;
        msgQ.enqueueMessage(stopMessage, SystemClock.uptimeMillis());
    }

    protected void notifyListeners(int type, BaseResponse response) {
        for (DispatchListener listener : listeners) {
            if (listener.getType() == type) {
                // A failing listener is logged, and the remaining listeners still get the
                // response.
                try {
                    listener.onResult(response);
                } catch (Exception e) {
                    Logger.error("EcLiteService", e.getMessage(), e);
                }
            }
        }
    }
}

/*
 * Keeps DispatchMessage objects in a list linked through nextInPool, sorted by ascending when, and
 * releases each one once its time is reached. Producers call enqueueMessage or removeMessages
 * while a consumer blocks in next(). Every list change runs under the queue's monitor, and each
 * insert calls notify so a waiting consumer rechecks the head. The when field doubles as an in-use
 * marker, where zero means the message is not queued.
 */
package com.dornemex.eas.eclite.dispatch;

import android.os.SystemClock;
import android.util.AndroidRuntimeException;

class MessageQueue {
    DispatchMessage head = null;
    int size = 0;

    MessageQueue() {
    }

    /**
     * Waits with no timeout on an empty queue, otherwise only until the head is due, and rechecks
     * after every wakeup; interrupts are ignored.
     */
    final DispatchMessage next() {
        DispatchMessage msg;
        long now;
        while (true) {
            synchronized (this) {
                now = SystemClock.uptimeMillis();
                msg = pollReady(now);
                if (msg == null) {
                    try {
                        if (this.head != null) {
                            long delay = this.head.when - now;
                            if (delay > 0) {
                                wait(delay);
                            }
                        } else {
                            wait();
                        }
                    } catch (InterruptedException e) {
                    }
                } else {
                    this.size--;
                    return msg;
                }
            }
        }
    }

    /**
     * A when of 0 jumps to the front; otherwise the message goes after every entry with an equal
     * or smaller time, so equal times keep their arrival order. Example: [100, 200] plus 200 gives
     * [100, 200, new].
     */
    final boolean enqueueMessage(DispatchMessage msg, long when) {
        if (msg.when != 0) {
            throw new AndroidRuntimeException(msg + " This message is already in use.");
        }
        synchronized (this) {
            this.size++;
            msg.when = when;
            DispatchMessage p = this.head;
            if (p == null || when == 0 || when < p.when) {
                msg.nextInPool = p;
                this.head = msg;
                notify();
            } else {
                DispatchMessage prev = null;
                while (p != null && p.when <= when) {
                    prev = p;
                    p = p.nextInPool;
                }
                msg.nextInPool = prev.nextInPool;
                prev.nextInPool = msg;
                notify();
            }
        }
        return true;
    }

    /**
     * Not synchronized itself, so callers must hold the monitor, as next() does.
     */
    final DispatchMessage pollReady(long now) {
        if (this.head == null || now < this.head.when) {
            return null;
        }
        DispatchMessage ret = this.head;
        this.head = ret.nextInPool;
        return ret;
    }

    /**
     * The second loop unlinks matches after p without advancing p, so runs of adjacent matches are
     * all removed.
     */
    final boolean removeMessages(int what) {
        boolean found = false;
        synchronized (this) {
            DispatchMessage p = this.head;
            while (p != null && p.what == what) {
                DispatchMessage next = p.nextInPool;
                this.head = next;
                p.recycle();
                this.size--;
                found = true;
                p = next;
            }
            while (p != null) {
                DispatchMessage n = p.nextInPool;
                if (n != null && n.what == what) {
                    DispatchMessage nn = n.nextInPool;
                    n.recycle();
                    p.nextInPool = nn;
                    this.size--;
                    found = true;
                } else {
                    p = n;
                }
            }
        }
        return found;
    }
}

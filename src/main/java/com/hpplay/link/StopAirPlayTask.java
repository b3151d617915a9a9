/*
 * Releases the owner's AirPlaySession, creating one from owner.device first if needed and
 * returning false when there is no device.
 */
package com.hpplay.link;

import com.hpplay.airplay.AirPlaySession;
import com.hpplay.listener.TaskCallback;
import com.hpplay.thread.CallbackTask;

class StopAirPlayTask extends CallbackTask {
    final LinkManager owner;

    StopAirPlayTask(LinkManager owner, TaskCallback callback, int id) {
        super(callback, id);
        this.owner = owner;
    }

    @Override
    public Object doWork() {

        if (owner.airplayManager == null) {
            if (owner.device == null) {
                return false;
            }
            owner.airplayManager = new AirPlaySession(owner.device);
        }
        // A pending play state is queried before pending is cleared and the session is released.
        if (owner.pending) {
            owner.queryPlayState(null, 0);
        }
        owner.pending = false;
        boolean result = owner.airplayManager.release();
        // Dropped after release so the next AirPlay task builds a new session.
        owner.airplayManager = null;
        return result;
    }
}

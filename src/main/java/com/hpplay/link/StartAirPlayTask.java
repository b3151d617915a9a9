/*
 * Creates the owner's AirPlaySession from owner.device on first use, returning false when there is
 * no device, then clears owner.pending and returns the result of sendStop().
 */
package com.hpplay.link;

import com.hpplay.airplay.AirPlaySession;
import com.hpplay.listener.TaskCallback;
import com.hpplay.thread.CallbackTask;

class StartAirPlayTask extends CallbackTask {
	final LinkManager owner;

	StartAirPlayTask(LinkManager owner, TaskCallback callback, int id) {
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
		owner.pending = false;
		return owner.airplayManager.sendStop();
	}
}

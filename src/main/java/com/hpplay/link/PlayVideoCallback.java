package com.hpplay.link;

import com.hpplay.listener.Marker;

/**
 * Marker handed to LinkManager on a 401 reply to a video play. It carries the task that received
 * the reply.
 */
class PlayVideoCallback implements Marker {
	final PlayVideoTask owner;

	PlayVideoCallback(PlayVideoTask owner) {
		this.owner = owner;
	}
}

/*
 * Marker passed to LinkManager.notifyListener when a music play request gets a 401 reply.
 */
package com.hpplay.link;

import com.hpplay.listener.Marker;

class PlayMusicCallback implements Marker {
	final PlayMusicTask owner;

	PlayMusicCallback(PlayMusicTask owner) {
		this.owner = owner;
	}
}

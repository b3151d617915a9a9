/*
 * Clears the shared browsing flag half a second after the embedded mDNS service reports an error,
 * so search() can start again; an interrupted sleep still clears it.
 */
package com.hpplay.discovery;

import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;

class BrowseResetDelay implements Runnable {
	final EmbeddedBrowseListener listener;
	
	BrowseResetDelay(EmbeddedBrowseListener paramEmbededBrowseListener) {
		listener = paramEmbededBrowseListener;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppManager.enabled = false;
		Logger.debug("Device", "onEnd HpplayLinkUtil.mBrowsing=" + AppManager.enabled);
	}
}

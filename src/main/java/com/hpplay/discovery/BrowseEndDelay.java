/*
 * Clears the shared browsing flag 30 seconds after the embedded mDNS service reports its end, so
 * search() can start again; an interrupted sleep still clears it.
 */
package com.hpplay.discovery;

import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;

class BrowseEndDelay implements Runnable {
	final EmbeddedBrowseListener listener;
	
	BrowseEndDelay(EmbeddedBrowseListener paramEmbededBrowseListener) {
		listener = paramEmbededBrowseListener;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppManager.enabled = false;
		Logger.debug("Device", "onEnd HpplayLinkUtil.mBrowsing=" + AppManager.enabled);
	}
}

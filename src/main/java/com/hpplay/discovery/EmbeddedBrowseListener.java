/*
 * Receives the lifecycle of the embedded mDNS service for one DeviceBrowser. Start launches the
 * service browse through doBrowse, end drops all registered listeners and clears the browsing flag
 * 30 s later, and error clears it after 0.5 s.
 */
package com.hpplay.discovery;

import com.apple.dnssd.DNSSDEmbedded;
import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;

class EmbeddedBrowseListener implements DNSSDEmbedded.Listener {
	final DeviceBrowser owner;
	
	EmbeddedBrowseListener(DeviceBrowser paramHappyCastUtil) {
		owner = paramHappyCastUtil;
	}
	
	@Override
	public void onEnd() {
		Logger.debug("Device", "EmbededMDNS onEnd");
		DNSSDEmbedded.listeners.clear();
		new Thread(new BrowseEndDelay(this)).start();
	}
	
	@Override
	public void onError() {
		Logger.debug("Device", "EmbededMDNS onError");
		new Thread(new BrowseResetDelay(this)).start();
	}
	
	@Override
	public void onStart() {
		Logger.debug("Device", "EmbededMDNS onStart");
		Logger.debug("Device", "onStart HpplayLinkUtil.mBrowsing=" + AppManager.enabled);
		owner.doBrowse();
	}
}

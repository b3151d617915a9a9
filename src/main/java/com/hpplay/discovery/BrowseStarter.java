/*
 * Runs on the worker thread that search() starts. It sets the browsing flag first, so later
 * search() calls only report the current list, then waits 500 ms, logs a statistics event and
 * starts embedded mDNS.
 */
package com.hpplay.discovery;

import com.hpplay.statistic.StatisticUploader;
import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;

class BrowseStarter implements Runnable {
	final DeviceBrowser owner;
	
	BrowseStarter(DeviceBrowser paramHappyCastUtil) {
		owner = paramHappyCastUtil;
	}
	
	@Override
	public void run() {
		AppManager.enabled = true;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		StatisticUploader.reportCustomEvent("搜索设备",null);
		owner.startEmbeddedBrowse();
		Logger.debug("Device", "~~~~~startBrowse~~~~~");
	}
}

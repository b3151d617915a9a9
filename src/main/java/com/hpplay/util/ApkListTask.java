/*
 * Runnable that, only while SystemUtil.isRunning is set, loads the remote apps for one device,
 * takes the first list entry of type -1 and passes its url and package name to
 * AppManager.downloadApp. Any exception is caught and printed, so a failure ends the run quietly.
 */
package com.hpplay.util;

import android.content.Context;

import java.util.List;

import com.hpplay.model.ApkInfo;
import com.hpplay.model.DeviceInfo2;

class ApkListTask implements Runnable {

	final AppManager appManager;
	final Context context;
	final DeviceInfo2 device;

	ApkListTask(AppManager appManager, Context context, DeviceInfo2 deviceInfo) {
		this.appManager = appManager;
		this.context = context;
		this.device = deviceInfo;
	}
	
	@Override
	public void run() {
		try {
			// Checked once at the start, so clearing the flag later does not stop a run already
			// past this point.
			if (!SystemUtil.isRunning) {
				return;
			}

			appManager.loadRemoteApps(context, device);
			List<ApkInfo> apkList = appManager.getApkList(context);
			String packageName = null;
			String activity = null;;
			// If no entry has type -1, both values stay null and are still passed to downloadApp.
			for (int i = 0; i < apkList.size(); i++) {
				ApkInfo apkInfo = apkList.get(i);
				if ( apkInfo.getType() == -1 ) {
					packageName = apkInfo.getUrl();
					activity = apkInfo.getPackageName();
					break;
				}
			}
			Logger.debug("-----------", "-----setLeBoAppsList~~~~~~~" + 1);
			appManager.downloadApp(context,device,packageName,activity);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

}

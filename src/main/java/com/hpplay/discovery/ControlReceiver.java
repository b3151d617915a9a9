/*
 * Turns the app's control broadcasts into calls on its DeviceBrowser. The disconnect and exit
 * actions both stop the search, the search action starts one, and the mirror-port action rewrites
 * the session port of every listed device.
 */
package com.hpplay.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hpplay.model.DeviceInfo2;
import com.hpplay.util.AppManager;

class ControlReceiver extends BroadcastReceiver {
	final DeviceBrowser owner;
	
	ControlReceiver(DeviceBrowser paramHappyCastUtil) {
		super();
		owner = paramHappyCastUtil;
	}
	
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		String localObject = paramIntent.getAction();
		if (localObject.equals("com.hpplaysdk.happycast.disconnectdevice")) {
			owner.stopSearch();
		} else if (localObject.equals("com.hpplaysdk.happycast.searchdevice")) {
			owner.search();
		}else if (localObject.equals("com.hpplaysdk.happycast.exitbrowse")) {
			owner.stopSearch();
		}else if (localObject.equals("com.hpplaysdk.happycast.updatemirrorport")) {
			// A broadcast without the "mirrorport" extra sets every listed device's session port
			// to 7100.
			int mirrorport = paramIntent.getIntExtra("mirrorport", 7100);
			for (int i = 0; i < AppManager.getInstance().getQueue().size(); i++) {
				DeviceInfo2 deviceInfo2 = AppManager.getInstance().getQueue().get(i);
				deviceInfo2.setSessionPort(mirrorport);
			}
		}
    };
}

/*
 * Handles the delayed message that DeviceBrowser.init posts on the main looper. Six seconds later,
 * if the shared device list is empty and no device has been found, it either broadcasts the
 * no-device action or calls onLoadFailed on the callback.
 */
package com.hpplay.discovery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

class SearchTimeoutHandler extends Handler {
	final DeviceBrowser owner;
	
	SearchTimeoutHandler(DeviceBrowser paramHappyCastUtil, Looper paramLooper) {
		super(paramLooper);
		owner = paramHappyCastUtil;
	}
	
	@Override
	public void handleMessage(Message paramMessage) {
		if (AppManager.getInstance().getQueue().size() == 0 && !owner.deviceFound) {
			Logger.debug("Device", "~~~~~~~~~~~SEARCH_NOT_DEVICE~~~~~~~~~~~~~~");
			if (owner.callback == null) {
				SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.notedevice");
			} else {
				owner.callback.onLoadFailed();
			}
		}
	}
}

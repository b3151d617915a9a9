/*
 * Background task, run on ThreadPoolManager, that asks a device over HTTP to download an app; the
 * package name follows Download= and the apk name is Base64-encoded as the apkname value.
 */
package com.hpplay.util;

import android.content.Context;
import android.util.Base64;

import com.hpplay.listener.TaskCallback;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.thread.CallbackTask;

class DownloadTask extends CallbackTask {

	final AppManager appManager;
	final DeviceInfo2 device;
	final String packageName;
	final String apkName;
	final Context context;

	DownloadTask(AppManager appManager, TaskCallback callback, int resultCode, DeviceInfo2 device, String packageName,
			String apkName,
			Context context) {
		super(callback, resultCode);
		this.appManager = appManager;
		this.device = device;
		this.packageName = packageName;
		this.apkName = apkName;
		this.context = context;
	}

	@Override
	public Object doWork() {
		Logger.debug("HpplayLinkUtil", "---downOtherApp---");
		try {
			String reqUrl = "http://" + device.getHost() + ":"
					+ device.getRemotePort()
					+ "/www.cast-vendor.example/tv/app/Download=" + packageName
					+ "&callback=123&apkname="
					+ new String(Base64.encode(apkName.getBytes(), Base64.DEFAULT));

			// The reply is ignored and doWork returns null, so any TaskCallback receives null;
			// failures, including a null apkName, are printed and swallowed.
			HttpUtil.httpPost(context, reqUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

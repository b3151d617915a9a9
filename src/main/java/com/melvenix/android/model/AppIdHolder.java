/*
 * Wraps one app id string, fixed at construction.
 */
package com.melvenix.android.model;

public class AppIdHolder {
	private String mAppId;

	public AppIdHolder(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}
}

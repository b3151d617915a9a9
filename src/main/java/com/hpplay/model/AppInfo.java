/*
 * Holds one app reported as installed on a remote device, filled by AppManager.loadRemoteApps from
 * the JSON keys noted beside the fields.
 */
package com.hpplay.model;

public class AppInfo {

	private String packageName;
	/**
	 * AppManager.checkAppInstalled matches this value by substring, not equality.
	 */
	public String getPackageName() {
		return packageName;
	}
	private int version; // ver

	private String user; // usr

	private String flag;

	private String icon;

	public void setVersion(int version) {
		this.version = version;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}

/*
 * Holds one downloadable app entry parsed by AppManager.parseApkList; each field is filled from
 * the JSON key noted beside it.
 */
package com.hpplay.model;

public class ApkInfo {

	private String packageName; // package_name

	private String activity; // activity

	private int versionCode; // version_code

	private String url; // url

	private String icon; // package_icon

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * ApkListTask picks the first entry whose type is -1 and passes its url and icon on to the
	 * download request.
	 */
	private int type; // type

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getVersionCode() {
		return versionCode;
	}
}

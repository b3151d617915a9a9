/*
 * Describes one Wi-Fi network offered for check-in, built from a JSON object. The constructor also
 * recognises a repeated network by a marker at the end of its ssid, sets isRepeat and strips the
 * marker.
 */
package com.galvonex.checkin.domain;

import com.galvonex.checkin.activity.MoBileSignSelectWifiActivity;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckPointWifiInfo implements IProguardKeeper, Serializable {

	/**
	 * wifi bssid
	 */
	public String bssid;
	/**
	 * wifi ssid
	 */
	public String ssid;

	/**
	 * 是否重复
	 */
	public boolean isRepeat;

	/**
	 * 最近使用日期
	 */
	public String lastUsedDate;

	/**
	 * 类型
	 */
	public int type;
	public CheckPointWifiInfo() {

	}

	/**
	 * Missing keys become empty strings or 0 through the org.json opt accessors, so ssid is never
	 * null when the suffix check runs.
	 */
	public CheckPointWifiInfo(JSONObject json) {
		bssid = json.optString("bssid");
		ssid = json.optString("ssid");
		//如果ssid以重复标记结尾,即为重复的wifi,去掉末尾3个字符
		if (ssid.endsWith(MoBileSignSelectWifiActivity.REPEAT_WIFI_SUFFIX)) {
			isRepeat = true;
			ssid = ssid.substring(0, ssid.length() - 3);
		}
		lastUsedDate = json.optString("lastUsedDate");
		type = json.optInt("type");
	}

}

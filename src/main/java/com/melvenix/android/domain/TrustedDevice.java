/*
 * Holds one trusted device's user, identity and OS details read from a JSON object.
 * getTrustDevices turns a JSON array into a list of these devices.
 */
package com.melvenix.android.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可信设备
 * 
 */
public class TrustedDevice {

	public String userId;

	public String deviceId;

	// 设备名字
	public String deviceName;

	// 系统版本号
	public String deviceOSVersion;

	public String deviceBrand;

	public String deviceOS;

	// 标识符
	public String deviceIdentifier;

	public TrustedDevice(JSONObject json) {
		if (json != null) {
			// The user key is lower-case "userid", unlike the camel-case keys that follow.
			userId = json.optString("userid");
			deviceId = json.optString("deviceId");
			deviceName = json.optString("deviceName");
			deviceOSVersion = json.optString("deviceOSVersion");
			deviceBrand = json.optString("deviceBrand");
			deviceOS = json.optString("deviceOS");
			deviceIdentifier = json.optString("deviceIdentifier");
		}
	}

	/**
	 * Returns null, not an empty list, for a null or empty array. An element that is not a JSON
	 * object leaves userId null and is skipped. An object missing "userid" gets "" from optString
	 * and is kept.
	 */
	public static List<TrustedDevice> getTrustDevices(JSONArray mArrayItem) {
		List<TrustedDevice> result = null;
		if (mArrayItem != null && mArrayItem.length() > 0) {
			result = new ArrayList<TrustedDevice>();
			for (int aIndex = 0; aIndex < mArrayItem.length(); aIndex++) {
				TrustedDevice trusteDevice = new TrustedDevice(
						mArrayItem.optJSONObject(aIndex));
				if (trusteDevice != null && trusteDevice.userId != null) {
					result.add(trusteDevice);
				}
			}
		}

		return result;
	}
}

/*
 * Holds the server's answer about a newer build, decoded from the data object of the reply body.
 */
package com.galvonex.update;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class UpdateVersionResponse extends BaseResponse {

	private boolean hasNew;
	private String packageName;
	private String version;
	private String channel;
	private String appName;
	private String description;
	private String checksum;
	private String downloadUrl;
	private boolean force;
	private String versionCode;

	public String getChecksum() {
		return this.checksum;
	}

	public boolean isForce() {
		return this.force;
	}

	public boolean isHasNew() {
		return this.hasNew;
	}

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		// A missing, null or empty data field leaves every field at its default. hasNew then stays
		// false, and the checkers treat the reply as no new build.
		if (!body.isNull("data") && body.optString("data").length() != 0) {
			JSONObject data = body.getJSONObject("data");
			this.hasNew = data.optBoolean("hasNew");
			// Details are read only when hasNew is true; otherwise the getters return null or
			// false. optString gives empty strings for missing fields. downloadUrl, force and
			// versionCode use getters that throw JSONException when absent, which makes decodeBody
			// throw.
			if (this.hasNew) {
				this.packageName = data.optString("packageName");
				this.version = data.optString("version");
				this.channel = data.optString("channel");
				this.appName = data.optString("appName");
				this.description = data.optString("description");
				this.checksum = data.optString("checksum");
				this.downloadUrl = data.getString("downloadUrl");
				this.force = data.getBoolean("force");
				this.versionCode = data.getString("versionCode");
			}
		}
	}

	public String getDescription() {
		return this.description;
	}

	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	public String getVersion() {
		return this.version;
	}

	public String getVersionCode() {
		return this.versionCode;
	}
}

/*
 * Holds the latest-release details the server reports, alongside the compiled-in version and build
 * number exposed by getVersion and getBuildNo. The string overload of constructResponse parses a
 * response body and hands the object to the JSONObject overload, which copies each field. Parse
 * failures surface as WeiboException.
 */
package com.melvenix.android.domain;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefStore implements Serializable {

	private static final String TAG = "Version";

	private static final String TITLE = "MelveNix";

	private static final String VERSION = "1.1";

	private static final String BUILDNO = "20110930";

	public String lastestBuildNo = "0";

	public String lastestVersion = "";

	public String lastestVersionCode = "";

	/**
	 * 新版本地址
	 */
	public String lastestVersionFileUrl = "";

	public String lastestVersionFile4GoogleUrl = "";

	// 意见反馈url
	public String commentUrl = "";

	// 版本说明
	public String desc = null;
	public String descList = null;

	/**
	 * 更新策略
	 */
	public int updatePolicy = 0;

	public Boolean isHaveNewLevel = false;

	public PrefStore() {
	}

	/**
	 * Sets only the build number, version and main download URL; every other field keeps its
	 * default.
	 */
	public PrefStore(String buildNo, String version, String fileUrl) {
		this.lastestBuildNo = buildNo;
		this.lastestVersion = version;
		this.lastestVersionFileUrl = fileUrl;
	}

	/**
	 * A null json yields an object with all defaults. optString gives an empty string for a
	 * missing key, so a response without "fileUrl" still produces ServerConfig.host alone as the
	 * download URL, and the same holds for "file4GoogleUrl". descList and isHaveNewLevel are not
	 * read here.
	 */
	public static PrefStore constructResponse(JSONObject json) {
		PrefStore result = new PrefStore();
		if (json != null) {
			result.lastestBuildNo = json.optString("buildNo");
			result.lastestVersion = json.optString("version");
			result.lastestVersionCode = json.optString("versionCode");
			result.lastestVersionFile4GoogleUrl = ServerConfig.host
					+ json.optString("file4GoogleUrl");
			result.lastestVersionFileUrl = ServerConfig.host
					+ json.optString("fileUrl");
			result.desc = json.optString("desc");
			result.updatePolicy = json.optInt("updatePolicy", 0);
			result.commentUrl = json.optString("commentUrl");
		}
		return result;
	}

	/**
	 * Malformed text is rethrown as WeiboException whose message holds the parser message and the
	 * raw response, with the JSONException as its cause.
	 */
	public static PrefStore constructResponse(String rsp) throws WeiboException {
		PrefStore prefStore = null;
		JSONObject json = null;
		try {
			json = new JSONObject(rsp);
			prefStore = constructResponse(json);
		} catch (JSONException e) {

			throw new WeiboException(e.getMessage() + ":" + rsp, e);
		}

		return prefStore;
	}

	/**
	 * Returns the compiled-in constant, never a value fetched from the server.
	 */
	public static String getVersion() {
		return VERSION;
	}

	public static String getBuildNo() {
		return BUILDNO;
	}

}

/*
 * Models a to-do item parsed from JSON and offers a static helper that opens the item's link. The
 * constructor keeps the media both as raw JSON text and as a parsed MediaInfo. checkJumpUri sends
 * web links to the light-app launcher and other recognised schemes to SchemeRouter, with the send
 * time attached.
 */
package com.melvenix.android.domain;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.util.SchemeRouter;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;

import java.io.Serializable;

import org.json.JSONObject;

public class TodoMessage2 implements Serializable {
	public static final int SHOW_TYPE_TEXT = 1;
	public static final int SHOW_TYPE_IMAGE = 2;
	public static final int SHOW_TYPE_MEDIA = 3;
	public static final int SHOW_TYPE_VOICE = 4;
	public static final String BUNDLE_KEY_MARKINFO = "bundle_key_chatRecord";

	public String id;
	public String title;
	public String headUrl;
	public MediaInfo media;
	public String sourceId;
	public long createTime;
	public String sourceCreateTime;
	public String mediaJson;
	public String titleDesc;
	public long updateTime;
	public int status = 0;
	public String calendarId = "";

	public TodoMessage2(JSONObject jTag) {

		// A null object leaves every field at its default: null strings, zero times, status 0 and
		// an empty calendarId.
		if (jTag != null) {
			id = jTag.optString("id");
			title = jTag.optString("title");
			titleDesc = jTag.optString("titleDesc");
			headUrl = jTag.optString("headUrl");
			sourceId = jTag.optString("sourceId");
			JSONObject jMedia = jTag.optJSONObject("media");
			if (jMedia != null) {
				mediaJson = jMedia.toString();
				media = new MediaInfo(jMedia);
			}
			createTime = jTag.optLong("createTime");
			updateTime = jTag.optLong("updateTime");
			// updateTime may arrive either as a number or as an object with a "time" field.
			// optLong gives 0 for the object form, so the nested value is read next. Example:
			// {"updateTime":{"time":5000}} yields 5000.
			if(updateTime <= 0) {
				JSONObject jUpdateTime = jTag.optJSONObject("updateTime");
				if(jUpdateTime != null) {
					updateTime = jUpdateTime.optLong("time");
				}
			}
		}
	}

	public static void checkJumpUri(Activity activity, String scheme, String ext) {
		if (TextUtils.isEmpty(scheme)) {
			return;
		}
		if (SchemeRouter.hasUriScheme(scheme)) {
			if (scheme.startsWith("http://") || scheme.startsWith("https://")) {
				LightAppLauncher.openUrl(activity, scheme, null);
			} else {
				if (!TextUtils.isEmpty(ext)) {
					if (scheme.contains("?")) {
						scheme = scheme + "&scheme_todomsg_sendtime=" + ext;
					} else {
						scheme = scheme + "?scheme_todomsg_sendtime=" + ext;
					}
				}
				SchemeRouter.routeUrl(activity, scheme, null);
			}
		}
	}
}

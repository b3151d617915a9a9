/*
 * Serializable holder for a media entry's display fields, optionally filled from a JSONObject.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class MediaInfo implements Serializable {

	public int type;
	public String text;
	public String description;
	public String imgUrl;
	public String icon;
	public String header;
	public String uri;
	public String sendTime;

	public String msgId;
	public int length;
	public String size;

	public MediaInfo() {
	}

	/**
	 * A null object leaves fields at null or 0. Missing keys give empty strings and 0, and
	 * sendTime and size are kept as strings.
	 */
	public MediaInfo(JSONObject json) {
		if (json != null) {
			type = json.optInt("type");
			text = json.optString("text");
			imgUrl = json.optString("imgUrl");
			icon = json.optString("icon");
			header = json.optString("header");
			uri = json.optString("uri");
			sendTime = json.optString("sendTime");
			msgId = json.optString("msgId");
			length = json.optInt("length");
			size = json.optString("size");
			description = json.optString("description");
		}
	}

}

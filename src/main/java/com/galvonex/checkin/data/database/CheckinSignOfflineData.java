/*
 * Holds one offline check-in record with location, Wi-Fi, photo, token and attachment fields. It
 * can be built from a cursor row, from a JSON string or from a cursor's json column. The
 * attachment list is kept beside a serialised copy in attachmentJson: attachmentToJson fills the
 * string from the list, and fromCursor rebuilds the list from the string. Each new instance gets a
 * fresh UUID as id, which fromCursor overwrites with the stored id.
 */
package com.galvonex.checkin.data.database;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.SystemUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CheckinSignOfflineData extends JsonBean implements Serializable {
	public String id = "";
	public double lng = 0d;
	public double lat = 0d;
	public String ssid = "";
	public String bssid = "";
	public String photoIds = "";
	public String token = "";
	public String configId = "";
	public String feature = "";
	public String featureDetail = "";
	public String remark = "";
	public String recordId = "";
	public long time = 0L;
	public int clockInType = 0;

	public String attachmentJson = "";
	public List<StatusAttachment> attachment = new ArrayList<>();


	/**
	 * Gson calls this no-arg constructor as well, so a JSON object without an id still yields a
	 * new random id.
	 */
	public CheckinSignOfflineData() {
		id = SystemUtils.generateUuid();
	}

	/**
	 * Any exception stops the reads and is swallowed, so the result keeps the fields read before
	 * the failure and defaults for the rest; for example, non-numeric text in longitude leaves lng
	 * at 0 and every later field at its default. A null attachmentjson value gives a null
	 * attachment list.
	 */
	public static CheckinSignOfflineData fromCursor(Cursor cursor) {
		CheckinSignOfflineData data = new CheckinSignOfflineData();

		try {
			data.id = cursor.getString(cursor.getColumnIndex("id"));
			data.configId = cursor.getString(cursor.getColumnIndex("configid"));
			data.attachmentJson = cursor.getString(cursor.getColumnIndex("attachmentjson"));
			data.lng = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")));
			data.lat = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")));
			data.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
			data.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
			data.photoIds = cursor.getString(cursor.getColumnIndex("photoids"));
			data.token = cursor.getString(cursor.getColumnIndex("token"));
			data.configId = cursor.getString(cursor.getColumnIndex("configid"));
			data.feature = cursor.getString(cursor.getColumnIndex("feature"));
			data.featureDetail = cursor.getString(cursor.getColumnIndex("featuredetail"));
			data.remark = cursor.getString(cursor.getColumnIndex("remark"));
			data.recordId = cursor.getString(cursor.getColumnIndex("recordid"));
			data.time = Long.valueOf(cursor.getString(cursor.getColumnIndex("time")));
			data.clockInType = Integer.valueOf(cursor.getString(cursor.getColumnIndex("clockintype")));
			Type listType = new TypeToken<List<StatusAttachment>>() {
			}.getType();
			data.attachment = new Gson().fromJson(data.attachmentJson, listType);
		} catch (Exception e) {

		}

		return data;
	}

	public static CheckinSignOfflineData fromCursorJson(Cursor cursor) {
		//取出json列的JSON串，再转化成CheckinSignOfflineData对象
		String attJson = cursor.getString(cursor.getColumnIndex("json"));
		return new Gson().fromJson(attJson, CheckinSignOfflineData.class);
	}

	public static CheckinSignOfflineData fromJson(String json) {
		return new Gson().fromJson(json, CheckinSignOfflineData.class);
	}

	/**
	 * Must run before saving through the helper, which stores attachmentJson rather than the list
	 * itself.
	 */
	public void attachmentToJson() {
		attachmentJson = new Gson().toJson(attachment);
		if (attachmentJson == null) {
			attachmentJson = "";
		}

	}

	/**
	 * Replaces the contents of the current list rather than its reference, so the argument must be
	 * non-null and later changes to it are not seen here.
	 */
	public void setStatusAttachment(List<StatusAttachment> attachment) {
		this.attachment.clear();
		this.attachment.addAll(attachment);
	}

	/**
	 * Shape of a JSON object that carries the attachment list under an attachment key.
	 */
	public static class AttachmentJson {
		public List<StatusAttachment> attachment;
	}

}

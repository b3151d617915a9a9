/*
 * Flat, serializable snapshot of a file's metadata that converts from a KdFile or a JSONObject and
 * back to JSON or a KdFile. construct and constructFromJson both return null for null input.
 * toKdDocInfo sets the owner to the current user from UserPrefs rather than to any stored owner.
 */
package com.melvenix.android.domain;

import com.melvenix.android.prefs.UserPrefs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String fileId; // 文件Id
	public String tpFileId;// 第三方文件id
	public String md5; // 文件MD5
	public String fileName; // 文件名
	public String fileExt; // 文件扩展名
	public String fileTime; // 文件时间
	public long fileSize; // 文件大小
	public String fileDownloadUrl; // 文件下载地址
	public boolean isReadOnly; // 是否只读

	/**
	 * Copies seven fields from the KdFile getters, with fileTime taken from the upload date.
	 * fileDownloadUrl stays null and isReadOnly stays false.
	 */
	public static FileRecord construct(KdFile doc) {
		FileRecord record = null;
		if (doc != null) {
			record = new FileRecord();
			record.fileId = doc.getFileId();
			record.tpFileId = doc.getTpFileId();
			record.md5 = doc.getMd5();
			record.fileName = doc.getFileName();;
			record.fileExt = doc.getFileExt();
			record.fileTime = doc.getUploadDate();
			record.fileSize = doc.getFileLength();
		}

		return record;
	}

	public static FileRecord constructFromJson(JSONObject jsonObj) {
		FileRecord record = null;
		if (jsonObj != null) {
			record = new FileRecord();
			record.fileId = jsonObj.optString("fileId");
			record.tpFileId = jsonObj.optString("tpFileId");
			record.md5 = jsonObj.optString("md5");
			record.fileName = jsonObj.optString("fileName");
			record.fileExt = jsonObj.optString("fileExt");
			record.fileTime = jsonObj.optString("fileTime");
			// A missing key gives an empty string for text fields, 0 for fileSize and false for
			// isReadOnly.
			record.fileSize = jsonObj.optLong("fileSize");
			record.fileDownloadUrl = jsonObj.optString("fileDownloadUrl");
			record.isReadOnly = jsonObj.optBoolean("isReadOnly", false);
		}

		return record;
	}

	/**
	 * Writes only seven keys and leaves out fileDownloadUrl and isReadOnly, so reading the result
	 * back with constructFromJson gives an empty URL and false.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jFileInfo = new JSONObject();
		jFileInfo.put("fileId", fileId);
		jFileInfo.put("tpFileId", tpFileId);
		jFileInfo.put("md5", md5);
		jFileInfo.put("fileName", fileName);
		jFileInfo.put("fileExt", fileExt);
		jFileInfo.put("fileTime", fileTime);
		jFileInfo.put("fileSize", fileSize);
		return jFileInfo;
	}

	public KdFile toKdDocInfo() {
		KdFile doc = new KdFile(fileId, fileName, fileExt, fileSize, fileTime);
		doc.setFileOnlyRead(isReadOnly);
		doc.setTpFileId(tpFileId);
		doc.setMd5(md5);
		doc.setOwnerId(UserPrefs.getWbUserId());
		doc.setDownloadUrl(fileDownloadUrl);
		return doc;
	}
}

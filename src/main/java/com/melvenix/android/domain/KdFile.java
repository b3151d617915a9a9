/*
 * Wraps a file's metadata, which is held in two parts. Every constructor sets a FileInfo, built
 * from fields, from a JSON string via Gson, from a JSONObject, or from a cursor's json column. An
 * optional FileDetail arrives later through updateFileDetail. Several getters prefer non-blank
 * FileDetail values, fall back to FileInfo, and return an empty string, 0 or false when neither
 * object is present. Setters write into FileInfo only if it exists. Local state such as the read
 * flag, group id, stored download URL and file type sits outside FileInfo.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.search.result.YunFileInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class KdFile implements Serializable {
	public static final String InterfaceUrl = "/docrest/doc/user/downloadfile";
	private static final int MAX_NAME_LENGTH = 50;

	/**
	 * Null until updateFileDetail is called. Getters check it before falling back to FileInfo.
	 */
	private FileDetail mFileDetail;
	private FileInfo mFileInfo;
	private boolean mIsRead;
	private String mGroupId;
	private String mDownloadUrl;
	private String mFileType;
	private boolean isYunFile;
	private YunFileInfo mYunFile;

	public KdFile(FileInfo info) {
		mIsRead = true;
		mGroupId = "";
		mDownloadUrl = "";
		mFileType = "";
		isYunFile = false;
		mFileInfo = info;
	}

	/**
	 * If Gson cannot parse the text, mFileInfo becomes null and the error is only printed. The
	 * FileInfo-backed getters then return empty strings or false, and the setters do nothing.
	 */
	public KdFile(String jsonStr) {
		mIsRead = true;
		mGroupId = "";
		mDownloadUrl = "";
		mFileType = "";
		isYunFile = false;
		try {
			mFileInfo = new Gson().fromJson(jsonStr, FileInfo.class);
		} catch (Exception ex) {
			mFileInfo = null;
			ex.printStackTrace();
		}
	}

	/**
	 * Same fallback as the string constructor. A null jsonObject ends the same way, because the
	 * NullPointerException is caught too.
	 */
	public KdFile(JSONObject jsonObject) {
		mIsRead = true;
		mGroupId = "";
		mDownloadUrl = "";
		mFileType = "";
		isYunFile = false;
		try {
			mFileInfo = new Gson().fromJson(jsonObject.toString(), FileInfo.class);
		} catch (Exception ex) {
			mFileInfo = null;
			ex.printStackTrace();
		}
	}

	public KdFile(String id, String name, String ext, long length, String time) {
		mIsRead = true;
		mGroupId = "";
		mDownloadUrl = "";
		mFileType = "";
		isYunFile = false;
		mFileInfo = new FileInfo();
		mFileInfo.fileId = id;
		mFileInfo.fileName = name;
		mFileInfo.fileExt = ext;
		mFileInfo.length = length;
		mFileInfo.uploadTime = time;
	}

	public KdFile(String id, String name, String ext, long length, String time, boolean isDir) {
		mIsRead = true;
		mGroupId = "";
		mDownloadUrl = "";
		mFileType = "";
		isYunFile = false;
		mFileInfo = new FileInfo();
		mFileInfo.fileId = id;
		mFileInfo.fileName = name;
		mFileInfo.fileExt = ext;
		mFileInfo.length = length;
		mFileInfo.uploadTime = time;
		mFileInfo.isDir = isDir;
	}

	public KdFile() {
		mIsRead = true;
		mGroupId = "";
		mDownloadUrl = "";
		mFileType = "";
		isYunFile = false;
		mFileInfo = new FileInfo();
	}

	/**
	 * Only names over 50 characters are shortened. With no dot, the first 50 characters are kept.
	 * With the last dot at index 50 or lower, the name is returned unchanged. Otherwise the first
	 * 50 characters are joined to everything from the last dot on, so a 60-character name with its
	 * last dot at index 56 becomes 50 characters plus a 4-character ".ext", 54 in all. Null
	 * becomes an empty string.
	 */
	private String toSystemEnableName(String name) {
		String newName = "";
		if (null == name)
			newName = "";
		else if (name.length() > MAX_NAME_LENGTH) {
			int point;
			if (((point = name.lastIndexOf(".")) < 0) || (point >= name.length()))
				newName = name.substring(0, MAX_NAME_LENGTH);
			else if (point <= MAX_NAME_LENGTH) {
				newName = name;
			} else {
				String pre = name.substring(0, MAX_NAME_LENGTH);
				String ext = name.substring(point, name.length());
				newName = pre +  ext;
			}
		} else {
			newName = name;
		}
		return newName;
	}

	/**
	 * Parses the cursor's json column at its current row, exactly as the string constructor does.
	 */
	public static KdFile fromRecentCursor(final Cursor cursor) {
		String jsonStr = cursor.getString(cursor.getColumnIndex("json"));
		return new KdFile(jsonStr);
	}

	public String getAppId() {
		return (null != mFileDetail) ? mFileDetail.appId : "";
	}

	/**
	 * When the file has an id, the stored mDownloadUrl is ignored and a URL is built from
	 * ServerConfig.host, the file id and the current network id, e.g. fileId a1 gives host +
	 * "/docrest/doc/user/downloadfile?fileId=a1&networkId=..."; only a file without an id returns
	 * the value given to setDownloadUrl.
	 */
	public String getDownloadUrl() {
		if (StringUtils2.isEmpty(getFileId()))
			return mDownloadUrl;
		return String.format(ServerConfig.host + "/docrest/doc/user/downloadfile?fileId=%s&networkId=%s",
				new Object[] { getFileId(), UserPrefs.getNetworkId() });
	}

	public FileDetail getFileDetail() {
		return mFileDetail;
	}

	/**
	 * The detail extension wins only when it is non-blank and not "tmp"; otherwise FileInfo's
	 * extension is used.
	 */
	public String getFileExt() {
		String fileExt = (null != mFileDetail) && (!StringUtils2.isBlank(mFileDetail.fileExt))
				&& (!"tmp".equals(mFileDetail.fileExt)) ? mFileDetail.fileExt
				: (null != mFileInfo) ? mFileInfo.fileExt : "";

		return fileExt;
	}

	public String getFileId() {
		return (null != mFileInfo) ? mFileInfo.fileId : "";
	}

	public FileInfo getFileInfo() {
		return mFileInfo;
	}

	/**
	 * A zero length in FileDetail counts as unknown, so FileInfo's length is used instead. With
	 * neither object present the result is 0.
	 */
	public long getFileLength() {
		long fileLength = 0L;
		if ((null != mFileDetail) && (0L != mFileDetail.fileLength))
			fileLength = mFileDetail.fileLength;
		else if (null != mFileInfo)
			return mFileInfo.length;
		return fileLength;
	}

	/**
	 * A blank detail name falls back to FileInfo's name, and the result always passes through
	 * toSystemEnableName.
	 */
	public String getFileName() {
		String fileName = (null != mFileDetail) && (!StringUtils2.isBlank(mFileDetail.fileName)) ? mFileDetail.fileName
				: (null != mFileInfo) ? mFileInfo.fileName : "";

		return toSystemEnableName(fileName);
	}

	public String getFileShareUrl() {
		return (null != mFileDetail) ? mFileDetail.shareURL : "";
	}

	public String getFileType() {
		return mFileType;
	}

	public String getFolderId() {
		return (null != mFileInfo) ? mFileInfo.folderId : "";
	}

	public String getFolderName() {
		return (null != mFileInfo) ? mFileInfo.folderName : "";
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getLappName() {
		return (null != mFileDetail) ? mFileDetail.lappName : "";
	}

	public String getMd5() {
		return (null != mFileInfo) ? mFileInfo.md5 : "";
	}

	public String getMsgId() {
		return (null != mFileInfo) ? mFileInfo.messageId : "";
	}

	/**
	 * Once a FileDetail exists, its ownerId is returned even if blank. Without one, FileInfo's
	 * ownerId is used, and userId stands in when ownerId is blank.
	 */
	public String getOwnerId() {
		String ownerId = "";
		if (null != mFileDetail)
			ownerId = mFileDetail.ownerId;
		else if (null != mFileInfo) {
			ownerId = StringUtils2.isBlank(mFileInfo.ownerId) ? mFileInfo.userId : mFileInfo.ownerId;
		}
		return ownerId;
	}

	public String getOwnerName() {
		return (null != mFileInfo) ? StringUtils2.isBlank(mFileInfo.ownerName) ? mFileInfo.userName : mFileInfo.ownerName : "";
	}

	public String getPreviewUrl() {
		return (null != mFileDetail) ? mFileDetail.previewURL : "";
	}

	public String getTpFileId() {
		return (null != mFileInfo) ? mFileInfo.tpFileId : "";
	}

	public String getTpOrFileId() {
		return (null != mFileInfo) ? StringUtils2.isEmpty(mFileInfo.tpFileId) ? mFileInfo.fileId : mFileInfo.tpFileId : "";
	}

	public String getUploadDate() {
		return (null != mFileInfo) ? mFileInfo.uploadTime : "";
	}

	public YunFileInfo getYunFile() {
		return mYunFile;
	}

	/**
	 * True whenever FileInfo carries a non-empty fileId, the same case in which getDownloadUrl
	 * builds a server URL.
	 */
	public boolean isBelongKingdeeFile() {
		return !StringUtils2.isEmpty(getFileId());
	}

	public boolean isEncrypted() {
		return (null != mFileInfo) ? mFileInfo.isEncrypted : false;
	}

	public boolean isFolder() {
		return (null != mFileInfo) ? mFileInfo.isDir : false;
	}

	public boolean isRead() {
		return mIsRead;
	}

	public boolean isReadOnly() {
		return (null != mFileInfo) ? mFileInfo.isReadOnly : false;
	}

	public boolean isSecert() {
		return (null != mFileDetail) ? mFileDetail.isSecret : false;
	}

	/**
	 * True only when both the file id and the third-party id are empty.
	 */
	public boolean isThirdPartFile() {
		return (StringUtils2.isEmpty(getFileId())) && (StringUtils2.isEmpty(getTpFileId()));
	}

	public boolean isYunFile() {
		return (null != mYunFile);
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	public void setEncrypted(boolean isSecret) {
		if (null != mFileInfo)
			mFileInfo.isEncrypted = isSecret;
	}

	/**
	 * Unboxes isDir, so a null Boolean throws a NullPointerException whenever FileInfo exists.
	 */
	public void setFileDir(Boolean isDir) {
		if (null != mFileInfo)
			mFileInfo.isDir = isDir.booleanValue();
	}

	public void setFileExt(String fileExt) {
		if (null != mFileInfo)
			mFileInfo.fileExt = fileExt;
	}

	public void setFileId(String fileId) {
		if (null != mFileInfo)
			mFileInfo.fileId = fileId;
	}

	/**
	 * Writes the length into both objects when present, so getFileLength returns it whichever
	 * source it reads.
	 */
	public void setFileLength(long fileLength) {
		if (null != mFileDetail)
			mFileDetail.fileLength = fileLength;
		if (null != mFileInfo)
			mFileInfo.length = fileLength;
	}

	public void setFileName(String fileName) {
		if (null != mFileInfo)
			mFileInfo.fileName = fileName;
	}

	public void setFileOnlyRead(boolean isReadOnly) {
		if (null != mFileInfo)
			mFileInfo.isReadOnly = isReadOnly;
	}

	public void setFileType(String fileType) {
		mFileType = fileType;
	}

	public void setFolderId(String folderId) {
		if (null != mFileInfo)
			mFileInfo.folderId = folderId;
	}

	public void setFolderName(String folderName) {
		if (null != mFileInfo)
			mFileInfo.folderName = folderName;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public void setIsRead(boolean isRead) {
		mIsRead = isRead;
	}

	public void setMd5(String md5) {
		if (null != mFileInfo)
			mFileInfo.md5 = md5;
	}

	public void setMsgId(String msgId) {
		if (null != mFileInfo)
			mFileInfo.messageId = msgId;
	}

	public void setOwnerId(String ownerId) {
		if (null != mFileInfo)
			mFileInfo.ownerId = ownerId;
	}

	public void setTpFileId(String tpFileId) {
		if (null != mFileInfo)
			mFileInfo.tpFileId = tpFileId;
	}

	public void setUploadDate(String date) {
		if (null != mFileInfo)
			mFileInfo.uploadTime = date;
	}

	public void setYunFile(YunFileInfo cloudFile) {
		this.mYunFile = cloudFile;
	}

	/**
	 * Serializes FileInfo only, so it needs a non-null mFileInfo; the detail and local state such
	 * as the group id are not included.
	 */
	public String toJson() {
		return mFileInfo.toJson();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("isread").append(mIsRead).append(" ").append("groupid:").append(mGroupId).append(" ")
				.append("downloadurl:").append(mDownloadUrl).append(" ").append("filetype:").append(mFileType);

		return sb.toString();
	}

	/**
	 * Replaces the detail, or clears it when given null. A non-empty detail fileId is copied into
	 * FileInfo, which then drives getDownloadUrl and the id-based checks.
	 */
	public void updateFileDetail(FileDetail fd) {
		mFileDetail = fd;
		if ((null != mFileDetail) && (!StringUtils2.isEmpty(mFileDetail.fileId)))
			setFileId(mFileDetail.fileId);
	}
}

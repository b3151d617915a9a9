/*
 * Reports a screen recording to the server in one of two shapes chosen by lightAppRecord: app id,
 * title and name for a light app, or file id, group id and group name otherwise. The same flag
 * drives getParams and getJsonBody, so both describe the same branch, while getHeaders adds the
 * network and user ids in either case. init sets the mode and the endpoint, and isStreaming
 * returns true. equals, hashCode and toString cover every field, including the flag.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

import lombok.Getter;
import lombok.Setter;

/**
 * 该类用于录屏
 */

public class RecordScreenshotRequest extends BaseRequest {

	/**
	 * Sent as the sourceType parameter by getParams; getJsonBody ignores it and writes 2 or 0 from
	 * lightAppRecord.
	 */
	private String mSourceType = "";
	private String mFileId = "";
	private String mGroupId = "";
	private String mGroupName = "";
	private String mAppId = "";

	/**
	 * Lombok generates getAppTitle and setAppTitle, which equals, hashCode and toString call.
	 */
	@Getter
	@Setter
	private String appTitle = "";

	private String mAppName = "";
	private String mNetworkId = "";
	private String mUserId = "";

	/**
	 * Selects the light-app branch in getParams and getJsonBody; Lombok generates isLightAppRecord
	 * and setLightAppRecord, and the default false selects the group-file branch.
	 */
	@Getter
	@Setter
	private boolean lightAppRecord = false;

	/**
	 * Sends four parameters chosen by lightAppRecord, and the other branch's fields are left out:
	 * with the flag false, appId and appName are never sent even if they were set.
	 */
	@Override
	public Header[] getParams() {

		//录屏轻应用
		if (lightAppRecord){
			return Header.withHeader("sourceType", mSourceType)
					.add("appId", mAppId)
					.add("appTitle", appTitle)
					.add("appName", mAppName)
					.build();
		}else {
			return Header.withHeader("sourceType", mSourceType)
					.add("fileId", mFileId)
					.add("groupId", mGroupId)
					.add("groupName", mGroupName)
					.build();
		}

	}

	/**
	 * Builds the body on the same branch as getParams, but sourceType here is the integer 2 for a
	 * light app or 0 otherwise, independent of mSourceType.
	 */
	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();

		if(lightAppRecord){
			json.put("appId", mAppId);
			json.put("appTitle", appTitle);
			json.put("appName", mAppName);
			json.put("sourceType", 2);
		} else {
			json.put("fileId", mFileId);
			json.put("groupId", mGroupId);
			json.put("groupName", mGroupName);
			json.put("sourceType", 0);
		}

		return json;
	}

	@Override
	public void init() {
		// The mode is set before setTypeAndPath, and BaseRequest interprets both values.
		setMode(2);
		setTypeAndPath(3, "openapi/client/v1/securitycenter/user/recordScreenInfo.json");
	}

	/**
	 * The network and user ids go as headers on both branches, so they must be set before sending
	 * whatever the flag is.
	 */
	@Override
	public Header[] getHeaders() {
		return Header.withHeader("networkId", mNetworkId)
				.add("userId", mUserId)
				.build();
	}

	@Override
	public boolean isStreaming() {
		return true;
	}

	public String getSourceType() {
		return mSourceType;
	}

	public String getFileId() {
		return mFileId;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppName() {
		return mAppName;
	}

	public String getNetworkId() {
		return mNetworkId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setFileId(String mFileId) {
		this.mFileId = mFileId;
	}

	public void setGroupId(String mGroupId) {
		this.mGroupId = mGroupId;
	}

	public void setGroupName(String mGroupName) {
		this.mGroupName = mGroupName;
	}

	public void setAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public void setNetworkId(String mNetworkId) {
		this. mNetworkId = mNetworkId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	/**
	 * equals calls this on the other object, so a subclass that overrides it can stay unequal to a
	 * plain instance and equals stays symmetric.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof RecordScreenshotRequest;
	}

	/**
	 * Compares field by field: canEqual lets a subclass refuse equality, each String is compared
	 * null-safely, and the flag is compared last. All fields count, not only those the flag
	 * selects, so two requests that would send the same data can still be unequal if their unused
	 * branch fields differ.
	 */
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof RecordScreenshotRequest)) return false;
		RecordScreenshotRequest other = (RecordScreenshotRequest) o;
		if (!other.canEqual((Object) this)) return false;
		Object this$mSourceType = getSourceType();
		Object other$mSourceType = other.getSourceType();
		if (this$mSourceType == null ? other$mSourceType != null : !this$mSourceType.equals(other$mSourceType))
			return false;
		Object this$mFileId = getFileId();
		Object other$mFileId = other.getFileId();
		if (this$mFileId == null ? other$mFileId != null : !this$mFileId.equals(other$mFileId)) return false;
		Object this$mGroupId = getGroupId();
		Object other$mGroupId = other.getGroupId();
		if (this$mGroupId == null ? other$mGroupId != null : !this$mGroupId.equals(other$mGroupId)) return false;
		Object this$mGroupName = getGroupName();
		Object other$mGroupName = other.getGroupName();
		if (this$mGroupName == null ? other$mGroupName != null : !this$mGroupName.equals(other$mGroupName))
			return false;
		Object this$mAppId = getAppId();
		Object other$mAppId = other.getAppId();
		if (this$mAppId == null ? other$mAppId != null : !this$mAppId.equals(other$mAppId)) return false;
		Object this$appTitle = this.getAppTitle();
		Object other$appTitle = other.getAppTitle();
		if (this$appTitle == null ? other$appTitle != null : !this$appTitle.equals(other$appTitle)) return false;
		Object this$mAppName = getAppName();
		Object other$mAppName = other.getAppName();
		if (this$mAppName == null ? other$mAppName != null : !this$mAppName.equals(other$mAppName)) return false;
		Object this$mNetworkId = getNetworkId();
		Object other$mNetworkId = other.getNetworkId();
		if (this$mNetworkId == null ? other$mNetworkId != null : !this$mNetworkId.equals(other$mNetworkId))
			return false;
		Object this$mUserId = getUserId();
		Object other$mUserId = other.getUserId();
		if (this$mUserId == null ? other$mUserId != null : !this$mUserId.equals(other$mUserId)) return false;
		if (this.isLightAppRecord() != other.isLightAppRecord()) return false;
		return true;
	}

	/**
	 * Folds the same fields as equals in the same order: result = result * 59 + hash, with 43 for
	 * a null field and 79 or 97 for true or false. For example, a null first field gives 1 * 59 +
	 * 43 = 102. int overflow wraps around.
	 */
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $mSourceType = getSourceType();
		result = result * PRIME + ($mSourceType == null ? 43 : $mSourceType.hashCode());
		Object $mFileId = getFileId();
		result = result * PRIME + ($mFileId == null ? 43 : $mFileId.hashCode());
		Object $mGroupId = getGroupId();
		result = result * PRIME + ($mGroupId == null ? 43 : $mGroupId.hashCode());
		Object $mGroupName = getGroupName();
		result = result * PRIME + ($mGroupName == null ? 43 : $mGroupName.hashCode());
		Object $mAppId = getAppId();
		result = result * PRIME + ($mAppId == null ? 43 : $mAppId.hashCode());
		Object $appTitle = this.getAppTitle();
		result = result * PRIME + ($appTitle == null ? 43 : $appTitle.hashCode());
		Object $mAppName = getAppName();
		result = result * PRIME + ($mAppName == null ? 43 : $mAppName.hashCode());
		Object $mNetworkId = getNetworkId();
		result = result * PRIME + ($mNetworkId == null ? 43 : $mNetworkId.hashCode());
		Object $mUserId = getUserId();
		result = result * PRIME + ($mUserId == null ? 43 : $mUserId.hashCode());
		result = result * PRIME + (this.isLightAppRecord() ? 79 : 97);
		return result;
	}

	/**
	 * Prints every field through its getter; the labels mAppTitle and bLightAppRecord differ from
	 * the field names appTitle and lightAppRecord.
	 */
	public String toString() {
		return "RecordScreenshotRequest(mSourceType=" + this.getSourceType() + ", mFileId=" + this.getFileId() + ", mGroupId=" + this.getGroupId() + ", mGroupName=" + this.getGroupName() + ", mAppId=" + this.getAppId() + ", mAppTitle=" + this.getAppTitle() + ", mAppName=" + this.getAppName() + ", mNetworkId=" + this.getNetworkId() + ", mUserId=" + this.getUserId() + ", bLightAppRecord=" + this.isLightAppRecord() + ")";
	}
}

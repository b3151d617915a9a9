package com.galvonex.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.domain.GroupAppList;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app panel of one group; the reply is the group's GroupAppList (appList holds JSON text).
 */
public class GroupAppListByGidRequest extends
		BaseRequest<GroupAppListByGidRequest.GroupAppInfoResult> {
	public class GroupAppInfoResult {
		public GroupAppList groupAppInfo;
	}

	private String groupId;
	private String groupType;
	private String groupRange;

	public GroupAppListByGidRequest(
			NetworkResponse2.RequestCallback<GroupAppInfoResult> callback) {
		super(UrlHelper.getOpenAccessUrl("openaccess/groupAppRest/getPanelByGroupId"),
				callback);
	}

	public void setParam(String groupId, String type, String range) {
		this.groupId = groupId;
		this.groupType = type;
		this.groupRange = range;
	}

	@Override
	protected GroupAppInfoResult parse(String response) throws JsonParseException2 {
		GroupAppInfoResult result = new GroupAppInfoResult();
		try {
			result.groupAppInfo = new Gson().fromJson(response, GroupAppList.class);
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
		return result;
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("eid", CurrentUser.get().open_eid);
		String subType = CurrentUser.get().subType;
		if (UserPrefs.isPersonalSpace()) {
			jsonObj.put("subType", "SPACE");
		} else {
			jsonObj.put("subType", TextUtils.isEmpty(subType) ? "COMPANY" : subType);
		}
		jsonObj.put("groupId", groupId);
		jsonObj.put("groupType", groupType);
		jsonObj.put("groupRange", groupRange);
		return jsonObj.toString();
	}
}

package com.galvonex.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the company's group-panel apps (the apps any group panel may hold).
 */
public class GroupAppListByEidRequest extends
		BaseRequest<GroupAppListByEidRequest.GroupAppListResult> {
	public class GroupAppListResult {
		public List<GroupAppInfo> appList;
	}

	public GroupAppListByEidRequest(
			NetworkResponse2.RequestCallback<GroupAppListResult> callback) {
		super(UrlHelper.getOpenAccessUrl("openaccess/groupAppRest/getAppListByEid"),
				callback);
	}

	@Override
	protected GroupAppListResult parse(String response) throws JsonParseException2 {
		GroupAppListResult result = new GroupAppListResult();
		try {
			result.appList = new Gson().fromJson(response, new TypeToken<List<GroupAppInfo>>() {}.getType());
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
		return jsonObj.toString();
	}
}

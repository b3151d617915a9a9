/*
 * Sends the panel sort request for a group in the current workspace. setParam stores the group id,
 * type, range and app FIDs. getPureJSON combines them with the eid and subType taken from
 * CurrentUser and UserPrefs. parse ignores the reply and returns an empty SortPanelResult.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class SortPanelRequest extends
		BaseRequest<SortPanelRequest.SortPanelResult> {
	public class SortPanelResult {
	}

	public SortPanelRequest(
			NetworkResponse2.RequestCallback<SortPanelResult> callback) {
		super(UrlHelper.getOpenAccessUrl("openaccess/groupAppRest/sortPanel"),
				callback);
	}

	@Override
	protected SortPanelResult parse(String response) throws JsonParseException2 {
		return new SortPanelResult();
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("eid", CurrentUser.get().open_eid);

		String subType = CurrentUser.get().subType;
		// In personal space the subType is always "SPACE". Otherwise it is the user's subType, or
		// "COMPANY" when that is null or empty, e.g. an empty subType outside personal space gives
		// "COMPANY".
		if (UserPrefs.isPersonalSpace()) {
			jsonObj.put("subType", "SPACE");
		} else {
			jsonObj.put("subType",
					TextUtils.isEmpty(subType) ? "COMPANY" : subType);
		}
		jsonObj.put("groupId", groupId);
		jsonObj.put("groupType", groupType);
		jsonObj.put("groupRange", groupRange);
		// groupAppFIDs goes out as the single string passed to setParam, not split into an array.
		jsonObj.put("groupAppFIDs", groupAppFIDs);
		return jsonObj.toString();
	}

	private String groupId;
	private String groupType;
	private String groupRange;
	private String groupAppFIDs;

	public void setParam(String groupId, String type, String range,
			String fids) {
		this.groupId = groupId;
		this.groupType = type;
		this.groupRange = range;
		this.groupAppFIDs = fids;
	}
}

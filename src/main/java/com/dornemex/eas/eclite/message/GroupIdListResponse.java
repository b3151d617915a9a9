package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of group ids ("data.groupIds") with the time to poll from next ("data.lastUpdateTime").
 */
public class GroupIdListResponse extends BaseResponse {

	public String lastUpdateTime;

	public List<String> groupIds = new ArrayList<String>();

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return;
		}
		lastUpdateTime = data.optString("lastUpdateTime");
		JSONArray ids = data.optJSONArray("groupIds");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				String id = ids.optString(i);
				if (id != null && id.length() > 0) {
					groupIds.add(id);
				}
			}
		}
	}
}

package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.TodoMessage2;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMembersResponse extends BaseResponse {
	public List<TodoMessage2> memberList = new ArrayList<TodoMessage2>();

	@Override
	protected void decodeBody(JSONObject jo) throws Exception {
		// A null or empty data field leaves memberList empty, and any entry that is not a JSON
		// object makes the cast throw.
		if (jo.isNull("data") || jo.optString("data").length() == 0)
			return;

		JSONArray dataArray = jo.getJSONArray("data");
		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject data = (JSONObject) dataArray.get(i);
			memberList.add(new TodoMessage2(data));
		}
	}
}

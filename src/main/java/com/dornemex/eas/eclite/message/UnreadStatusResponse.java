/*
 * Decodes a message's read status: the unread count, the two notify flags, and the unread and read
 * user ids. The ids are resolved to Person records through PersonDataHelper. Both lists start
 * empty and are replaced only when their id arrays are not empty.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnreadStatusResponse extends BaseResponse {


	private List<Person> unreadUsers = new ArrayList<Person>();
	
	private List<Person> readUsers = new ArrayList<Person>();
	
	private int unreadCount = 0;
	
	public boolean phoneNotify = true;

	public boolean smsNotify = true;
	
	
	public List<Person> getUnreadUsers() {
		return unreadUsers;
	}

	public List<Person> getReadUsers() {
		return readUsers;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	@Override
	protected void decodeBody(JSONObject jo) throws Exception {

		if (jo.has("data") && !jo.isNull("data")) {
			JSONObject data = jo.getJSONObject("data");
			unreadCount = data.optInt("unreadUserCount");
			// Both flags start true, but once data is present a missing key sets them false
			// through optBoolean.
			phoneNotify  = data.optBoolean("phoneNotify");
			smsNotify  = data.optBoolean("smsNotify");
			// With a zero count both user lists keep their empty defaults; with a positive count
			// both arrays must exist, or getJSONArray throws.
			if (unreadCount > 0) {
				JSONArray unreadArray = data.getJSONArray("unreadUsers");
				JSONArray readArray = data.getJSONArray("readUsers");
				
				List<String> idList = new ArrayList<String>();
				for (int i = 0; i < unreadArray.length(); i++) {
					idList.add(unreadArray.getString(i));
				}
				if (idList.size() > 0) {
					unreadUsers = PersonDataHelper.getInstance().queryByIds(idList);
				}
				
				idList = new ArrayList<String>();
				for (int i = 0; i < readArray.length(); i++) {
					idList.add(readArray.getString(i));
				}
				if (idList.size() > 0) {
					readUsers = PersonDataHelper.getInstance().queryByIds(idList);
				}

			}
		}
	}

}

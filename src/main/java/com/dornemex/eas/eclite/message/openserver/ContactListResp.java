/*
 * Turns a "data" array of person ids into Person objects and collects the matches in the public
 * list. Each id is looked up through either PersonDataHelper or the in-memory Cache, depending on
 * the constructor flag.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListResp extends BaseResponse{
	public ArrayList<Person> list = new ArrayList<Person>();
	/**
	 * Fixed per instance by the constructor: true reads persons through the DAO helper, false
	 * reads them from Cache.
	 */
	private final boolean fromDao;

	public ContactListResp(boolean fromDao) {
		this.fromDao = fromDao;
	}

	@Override
	protected void decodeBody(JSONObject res) throws Exception {
		// An absent or JSON-null "data" leaves list empty instead of failing.
		if (!res.has("data") || res.isNull("data") ) {
			return ;
		}
		JSONArray array = res.optJSONArray("data");
		for(int i = 0; i < array.length(); i++){
			Person p = null;
			if (fromDao) {
				p = PersonDataHelper.getInstance().getByWbUserIdQuery(array.optString(i), true);
			} else {
				p = Cache.getPersonByPersonId(array.optString(i));
			}
			// Ids that resolve to no Person are dropped, so list can be shorter than the array.
			// For example, with ids [a, b] and only a known, list holds one entry.
			if (p != null)
				list.add(p);
		}
	}

}

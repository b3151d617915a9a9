/*
 * Fills the inherited users list from "data.extperson", building one ContactPerson for each JSON
 * object in that array.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.ContactPerson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetExtPersonsResp extends UserListResponse {

	@Override
	protected void decodeBody(JSONObject res) throws Exception {
		JSONObject dataJson = res.optJSONObject("data");
		if(dataJson!=null){
			JSONArray users = dataJson.optJSONArray("extperson");
			if(users != null){
				// A fresh list replaces users only when the array exists; otherwise users keeps
				// whatever value it had before.
				this.users = new ArrayList<ContactPerson>();
				for(int i = 0 ; i < users.length() ; i++){
					JSONObject oJson = users.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so [obj, 5, obj] yields two
					// persons.
					if(oJson == null) continue; 
					ContactPerson person = new ContactPerson(oJson);
					this.users.add(person);
				}
			}
		}
	}
}

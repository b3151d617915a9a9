/*
 * Decodes the data object into a Person exposed by getPersonDetail; a missing or non-object data
 * field makes getJSONObject throw.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class PersonDetailResponse extends BaseResponse {

	private Person personDetail;

	@Override
	protected void decodeBody(JSONObject jo) throws Exception {
		personDetail = Person.parse(jo.getJSONObject("data"));
	}

	public Person getPersonDetail() {
		return personDetail;
	}

}

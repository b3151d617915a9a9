/*
 * Sends a person id with a JSON array of tags to the external-contact settag endpoint. setPersonId
 * and setTags fill the two fields, and parse discards the reply and returns null. Only the base
 * class headers go out, since getHeaders is not overridden.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTagsRequest extends BaseRequest<Void> {

	public SetTagsRequest(
			NetworkResponse2.RequestCallback<Void> callback) {
		super(UrlHelper.getOpenAccessUrl("openaccess/extcontact/settag"), callback);
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("personId", personId);
		// The JSONArray is nested as an array, not converted to a string. A null tags field leaves
		// the key out.
		obj.put("tags", tags);
		return obj.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}

	private String personId;
	private JSONArray tags;

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public void setTags(JSONArray tags) {
		this.tags = tags;
	}
}

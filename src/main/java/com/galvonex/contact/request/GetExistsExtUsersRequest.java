/*
 * Fetches the external users that already exist, sending an empty JSON object with the signed
 * headers, and turns the reply array into ContactPerson objects. getHeaders adds the fixed appkey
 * and EnvConfig signature to the base headers.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExistsExtUsersRequest extends BaseRequest<List<ContactPerson>> {

	public GetExistsExtUsersRequest(NetworkResponse2.RequestCallback<List<ContactPerson>> callback) {
		super(UrlHelper.buildUrl("openaccess/extcontact/getExistsExtUsers"), callback);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    /**
     * Unlike GetActivePersonInfoRequest, this parse has no empty-body guard: an empty or null body
     * makes the JSONArray constructor fail, and that surfaces as JsonParseException2. An empty
     * array gives null, not an empty list. Non-object elements are skipped, so [{...}, null,
     * {...}] gives two people.
     */
    @Override
    protected List<ContactPerson> parse(String json) throws JsonParseException2 {
        try {
            List<ContactPerson> list = null;
            final JSONArray array = new JSONArray(json);
            if (array != null && array.length() > 0) {
                list = new ArrayList<ContactPerson>();
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        list.add(new ContactPerson(obj));
                    }
                }
            }
            return list;

        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

}

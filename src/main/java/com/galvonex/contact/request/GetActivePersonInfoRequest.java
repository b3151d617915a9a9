/*
 * Fetches job records for the active person by sending an empty JSON object with the signed
 * headers, and parses the reply array into PersonJobInfo objects. getHeaders adds the fixed appkey
 * and EnvConfig signature to the base headers.
 */
package com.galvonex.contact.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.PersonJobInfo;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActivePersonInfoRequest extends BaseRequest<List<PersonJobInfo>> {

	public GetActivePersonInfoRequest(NetworkResponse2.RequestCallback<List<PersonJobInfo>> callback) {
		super(UrlHelper.buildUrl("openaccess/newrest/getActivePersonInfo"), callback);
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
		return new JSONObject().toString();
	}

	/**
	 * Returns null rather than an empty list when the body is empty or the array has no elements,
	 * so callers must check for null. Elements that are not objects are skipped: [{...}, "x"]
	 * yields a list of one. Text that is not a JSON array throws and is wrapped in
	 * JsonParseException2.
	 */
	@Override
	protected List<PersonJobInfo> parse(String json) throws JsonParseException2 {
		try {
			List<PersonJobInfo> companyInfoList = null;
			if (!TextUtils.isEmpty(json)) {
				JSONArray arr = new JSONArray(json);
				if (arr != null && arr.length() > 0) {
					companyInfoList = new ArrayList<PersonJobInfo>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						if (obj != null) {
							PersonJobInfo contactPerson = new PersonJobInfo(obj);
							if (contactPerson != null) {
								companyInfoList.add(contactPerson);
							}
						}
					}
				}
			}
			return companyInfoList;
			
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
	}
}

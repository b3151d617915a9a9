/*
 * Searches organisations by name within a given eid and search type, and maps each element of the
 * reply array to an OrgInfo. The three setters fill the body. type stays 0 when setType is never
 * called, while unset strings are left out of the body. getHeaders adds the fixed appkey and
 * EnvConfig signature to the base headers.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrgByNameRequest extends BaseRequest<List<OrgInfo>> {

	public GetOrgByNameRequest(NetworkResponse2.RequestCallback<List<OrgInfo>> callback) {
		super(UrlHelper.buildUrl("openaccess/org/getorgbyorgname"), callback);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}

	private String eId;
	private String orgName;
	private int type;

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void seteId(String eId) {
		this.eId = eId;
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("eid", eId);
		jsonObject.put("orgName", orgName);
		jsonObject.put("type", type);
		return jsonObject.toString();
	}

	/**
	 * Returns an empty list, never null, when the array is empty. Every element must be a JSON
	 * object, because getJSONObject throws on anything else and the whole parse then fails instead
	 * of skipping that element.
	 */
	@Override
	protected List<OrgInfo> parse(String json) throws JsonParseException2 {
		List<OrgInfo> list = new LinkedList<OrgInfo>();
		try {
			final JSONArray array = new JSONArray(json);
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					OrgInfo oi = new OrgInfo();
					oi.parentId = jsonObject.optString("parentId");
					// optString already gives an empty string for a missing key, and this check
					// also maps anything StringUtils.isEmpty accepts to the empty string.
					if (StringUtils.isEmpty(oi.parentId)) {
						oi.parentId = "";
					}
					oi.id = jsonObject.optString("id");
					// Reply fields are renamed here: orgName goes to name and weights to weight.
					oi.name = jsonObject.optString("orgName");
					oi.weight = jsonObject.optString("weights");
					// Every hit is marked as a leaf; no reply field can change this.
					oi.isLeaf = true;
					String personCount = jsonObject.optString("personCount");
					if(personCount != null){
						oi.personCount = personCount;
					}
					// A missing businessUnit falls back to the string 0.
					oi.businessUnit = jsonObject.optString("businessUnit","0");
					list.add(oi);
				}
			}
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
		return list;
	}


}

/*
 * Sends the app order held in apps as a JSON array under the "apps" key to
 * openaccess/lightapp/custAppOrder, using mode 2 of SignedRequest.
 */
package com.dornemex.openaccess.request;

import java.util.ArrayList;
import java.util.List;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustAppOrderRequest extends SignedRequest {

	public String[] apps;

	/**
	 * Returns null for a null or empty input, and JSONObject.put with a null value removes the
	 * key, so an empty order leaves "apps" out of the body.
	 */
	private JSONArray toJsonArray(String[] strs) {
		JSONArray array = null;
		if (strs != null && strs.length > 0) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < strs.length; i++) {
				list.add(strs[i]);
			}
			array = new JSONArray(list);
		}
		return array;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject jb = new JSONObject();

		jb.put("apps", toJsonArray(apps));
		return jb;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openaccess/lightapp/custAppOrder");
	}

}

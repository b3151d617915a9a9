/*
 * Decodes the response's data array into AppCase objects through AppCase.getAppCases; when data is
 * absent or not an array, cases stays the empty list it starts as.
 */
package com.dornemex.openaccess.request;

import java.util.ArrayList;
import java.util.List;

import com.melvenix.android.domain.AppCase;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCasesResponse extends BaseResponse {

	public List<AppCase> cases = new ArrayList<AppCase>();
	
	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONArray data = body.optJSONArray("data");
		if(data != null){
			cases = AppCase.getAppCases(data);
		}
	}

}

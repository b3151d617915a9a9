/*
 * Joins the openId of every object in the response's data array into one comma-separated string;
 * for example, [{openId:a},{openId:b}] gives "a,b".
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.melvenix.android.util.StringUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminResponse extends BaseResponse {

	/**
	 * 管理员openId
	 */
	public String openIds="";

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		if (!body.isNull("data")) {
			JSONArray jsonArray = body.optJSONArray("data");
			if (jsonArray != null){
				for (int i = 0; i < jsonArray.length(); i++) {
					// A comma follows each id, so the loop leaves one trailing comma, which the
					// block below strips.
					openIds += jsonArray.getJSONObject(i).optString("openId")+",";
				}
				// An empty data array leaves openIds as the empty string it starts as, so no
				// trimming happens.
				if(!StringUtils2.isEmpty(openIds)){
					int lastIndexOf = openIds.lastIndexOf(",");
					if(lastIndexOf!=-1){
						openIds = openIds.substring(0,openIds.lastIndexOf(","));
					}
				}
			}
		}
	}
}

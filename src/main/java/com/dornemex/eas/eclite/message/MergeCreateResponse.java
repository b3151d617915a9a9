/*
 * Decodes the id of a newly created message merge, read as the string in data; a missing data key
 * makes getString throw.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class MergeCreateResponse extends BaseResponse {
	public String mergeId;
	@Override
	protected void decodeBody(JSONObject jo) throws Exception {
		if (jo != null){
			mergeId = jo.getString("data");
		}
	}

}

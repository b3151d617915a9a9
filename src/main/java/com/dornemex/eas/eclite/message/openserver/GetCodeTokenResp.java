/*
 * Decodes the code-token reply. token comes from the "data" object, and key and keyUpdateTime come
 * from its nested keyInfo object when that object is present.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetCodeTokenResp extends BaseResponse {

	public String token;
	public String key;
	public String keyUpdateTime;


	@Override
	protected void decodeBody(JSONObject res) throws Exception {
		// Skips a missing, JSON-null or empty-string "data". A non-object value passes this test
		// but fails the optJSONObject check below, which leaves every field null.
		if (!res.isNull("data") && res.optString("data").length() != 0) {
			JSONObject data = res.optJSONObject("data");
			if (data == null) {
				return;
			}
			token = data.optString("token");
			JSONObject keyInfo = data.optJSONObject("keyInfo");
			if (keyInfo != null) {
				// Without keyInfo, key and keyUpdateTime stay null while token may still be set.
				key = keyInfo.optString("key");
				keyUpdateTime = keyInfo.optString("keyUpdateTime");
			}
		}

	}

}

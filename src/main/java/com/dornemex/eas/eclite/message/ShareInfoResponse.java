/*
 * Reads url, desc and the two weixin text fields from the reply's data object; nothing is set when
 * data is absent.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class ShareInfoResponse extends BaseResponse {

	public String weixinTitle;
	public String weixinDesc;
	public String desc;
	public String url;

	@Override
	protected void decodeBody(JSONObject body) {
		JSONObject data = body.optJSONObject("data");
		if (data != null) {
			url = data.optString("url");
			desc = data.optString("desc");
			try {
				weixinTitle = data.optString("weixinTitle");
				// getString throws when "weixinDesc" is missing. The catch logs it, which leaves
				// weixinDesc null while the fields above keep their values.
				weixinDesc = data.getString("weixinDesc");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

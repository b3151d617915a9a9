/*
 * Wraps the reply's "data" object in a WeixinShareLink. Without such an object, or with a null
 * response, the field stays null.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.galvonex.model.WeixinShareLink;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetWeChatInviteInfoResp extends BaseResponse {
	public WeixinShareLink weChatInviteInfo;

	@Override
	protected void decodeBody(JSONObject res) throws Exception {
		if(res == null) return;
		JSONObject data = res.optJSONObject("data");
		if (null != data) {
			weChatInviteInfo = new WeixinShareLink(data);
		}
	}
}

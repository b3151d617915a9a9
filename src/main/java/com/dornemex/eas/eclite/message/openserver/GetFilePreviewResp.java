/*
 * Decodes a file preview reply: the file name, id, preview URL and encrypted flag are copied from
 * the "data" object into public fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetFilePreviewResp extends BaseResponse {
	public String fileName;
	public String previewUrl;
	public String fileId;
	public boolean isEncrypted;//是否是加密文档

	@Override
	protected void decodeBody(JSONObject res) throws Exception {
		if(res == null){
			return;
		}
		JSONObject json = res.optJSONObject("data");
		if(json != null){
			fileName = json.optString("fileName");
			fileId = json.optString("fileId");
			// The server key is spelled previewURL. Absent string keys give "", and an absent
			// isEncrypted gives false.
			previewUrl = json.optString("previewURL");
			isEncrypted = json.optBoolean("isEncrypted");
		}
	}
}

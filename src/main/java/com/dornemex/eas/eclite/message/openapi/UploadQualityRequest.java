/*
 * Builds the JSON body for a quality upload call. Callers fill the four fields through the
 * Lombok-generated setters, and init selects mode 2 with the upload path. getJsonBody then copies
 * the fields into one object, while getParams adds no headers.
 */
package com.dornemex.eas.eclite.message.openapi;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode(callSuper = false)
public class UploadQualityRequest extends BaseRequest {

	private String errorCode;

	private String appid;

	private String openid;

	private String url;

	@Override
	public Header[] getParams() {
		return new Header[] {};
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject object = new JSONObject();
		// The key is lowercase errorcode while the field is errorCode; a null field drops its key,
		// because org.json put removes the mapping for a null value.
		object.put("errorcode", errorCode);
		object.put("appid", appid);
		object.put("openid", openid);
		object.put("url", url);
		return object;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openapi/v1/quality/upload.json");
	}

	@Override
	public boolean isStreaming() {
		return true;
	}
}

/*
 * Uploads a new profile photo as a multipart request: the file goes under the part name photoFile,
 * the token, token secret, client id and eid go as form fields, and appkey and signature headers
 * are added. setParams must run before sending, since the file and form getters read the fields it
 * fills. The reply is parsed for the photo URL, which reaches the callback as a string.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.MultipartRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.melvenix.android.util.UrlHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改头像请求
 */
public class ChangePhotoRequest extends MultipartRequest<String> {
	private String mToken, mTokenSecret, mAppClientId, mEid;
	/* 需要上传的头像文件路径 */
	private String mPhotoPath;

	public ChangePhotoRequest(RequestCallback<String> callback) {
		super(1, UrlHelper.getUrl("openaccess/user/changePhoto"), callback);
	}

	public void setParams(String token, String tokenSecret, String appClientId, String eid, String photoPath) {
		mToken = token;
		mTokenSecret = tokenSecret;
		mAppClientId = appClientId;
		mEid = eid;
		mPhotoPath = photoPath;
	}

	@Override
	public Map<String, List<String>> getFilePaths() {
		Map<String, List<String>> files = new HashMap<>();
		// A null path still yields a list holding one null element, not an empty list.
		files.put("photoFile", Arrays.asList(mPhotoPath));
		return files;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("token", mToken);
		params.put("token_secret", mTokenSecret);
		params.put("appclientId", mAppClientId);
		params.put("eid", mEid);
		return params;
	}

	@Override
	protected String parse(String response) throws JsonParseException2 {
		try {
			JSONObject json = new JSONObject(response);
			// A reply without photoURL gives an empty string; a reply that is not a JSON object is
			// rethrown as JsonParseException2.
			return json.optString("photoURL");
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
	}
}

/*
 * Downloads external contact data changed since a given update time and streams the raw reply into
 * a file instead of parsing it as text. Callers set the time with setParams and the destination
 * with setTargetFilePath before sending. The body pairs the open token stored in AppPrefs with
 * that time. parseNetworkResponse replaces text parsing: it copies the response stream to the
 * target file and wraps either the file or the failure in a NetworkResponse2.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPersonInfoRequest extends BaseRequest<File> {
	private final static String TAG = "DownloadPersonInfoRequest";

	/**
	 * Takes no callback, unlike the other requests here, and passes null up to the base class.
	 */
	public DownloadPersonInfoRequest() {
		super(UrlHelper.buildUrl("/openaccess/extcontact/getContactExtUsers"), null);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", AppPrefs.getInstance().getOpenToken());
		jsonObject.put("updateTime", mUpdateTime);
		return jsonObject.toString();
	}

	private String mUpdateTime;

	/**
	 * Must be set before the response is handled; if it is null, new File throws
	 * NullPointerException, which the catch below turns into an error response.
	 */
	private String mTargetFilePath;

	public void setParams(String updateTime) {
		this.mUpdateTime = updateTime;
	}

	public void setTargetFilePath(String path) {
		this.mTargetFilePath = path;
	}

	@Override
	protected File parse(String json) throws JsonParseException2 {
		// Not called by parseNetworkResponse below, which writes the stream to disk itself.
		return null;
	}

	@Override
	public NetworkResponse2<File> parseNetworkResponse(NetworkResponse response) {
		InputStream is = null;
		try {
			is = response.getInputStream();
			File targetFile = new File(mTargetFilePath);
			FileUtils.copyInputStreamToFile(is, targetFile);
			return NetworkResponse2.success(targetFile);
		} catch (Exception e) {
			// Any failure, whether reading the stream or writing the file, is logged and returned
			// as a NetworkException error instead of being thrown.
			Logger.e(TAG, "写文件失败：", e);
			NetworkException ne = new NetworkException(e);
			return NetworkResponse2.error(ne);
		} finally {
			// Runs on both the success and the failure path so the stream is closed even after a
			// failed copy; closeQuietly accepts the null stream left when getInputStream itself
			// threw.
			IOUtils.closeQuietly(is);
		}
	}


}

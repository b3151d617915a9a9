/*
 * Changes the tempo, pitch and rate of a local audio file for a web page using the SoundTouch
 * library. execute reads localId and the three settings as strings, with tempo and rate defaulting
 * to "0" and pitch to "1". These go through SoundTouchParams to SoundTouchManager.process. The
 * callback reports the processed file back to the page as a new localId with format "amr".
 * getUrlList supplies two external-storage permissions, and onActivityResult handles no results.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dornemex.xuntong.lightapp.runtime.sa.context.UrlListProvider;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.lib.voice.soundtouch.SoundTouch;
import com.galvonex.lib.voice.soundtouch.SoundTouchCallback;
import com.galvonex.lib.voice.soundtouch.SoundTouchManager;
import com.galvonex.lib.voice.soundtouch.config.SoundTouchParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTempoOperation extends BaseOperation  implements UrlListProvider, ActivityResultListener {

	public VoiceTempoOperation(Activity activity) {
		super(activity);
	}

	@Override
	public void execute(JsRequest request, final JsResponse jsResponse)
			throws Exception {
		// Processing replies through a later callback, so the page callback must stay open.
		jsResponse.setKeepCallback(true);
		JSONObject jsonObject = request.getParams();
		// When the request has no params, no processing starts and no reply is sent.
		if (jsonObject != null) {
			SoundTouchParams params = new SoundTouchParams();
			String localId = jsonObject.optString("localId");
			String tempo = jsonObject.optString("tempo", "0");
			String pitch = jsonObject.optString("pitch", "1");
			String rate = jsonObject.optString("rate", "0");
			// The settings are passed on as strings exactly as the page sent them, with no range
			// checks here.
			params.setOriginalFile(localId).setTempo(tempo).setPitch(pitch).setRate(rate);
			//不打印所有log
			SoundTouch.LOG_ENABLE = false;
			// SoundTouch.LOG_ENABLE is a static switch, so turning it off just before processing
			// affects all later SoundTouch use as well.
			SoundTouchManager.getInstance().process(params, new SoundTouchCallback() {
				@Override
				public void onFail(String value) {
					// The library's failure string is forwarded to the page unchanged.
					jsResponse.onFail(value);
				}

				@Override
				public void onSuccess(String value) {
					JSONObject result = new JSONObject();
					try {
						// If building the JSON fails, the exception is only printed and succeed is
						// still called with whatever was put.
						result.put("localId", value);
						result.put("format", "amr");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsResponse.succeed(result);
				}
			});
		}
	}

	@Override
	public String[] getUrlList() {
		// The list holds permission names rather than URLs: read and write access to external
		// storage.
		return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for every request code, so this operation consumes no activity result.
		return false;
	}
}

package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.ui.iflytek.SpeechListener;
import com.galvonex.ui.iflytek.SpeechPopup;
import com.galvonex.utils.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音助手
 */
public class SpeechAssistantOperation extends BaseOperation implements SpeechListener {
	private SpeechPopup speechPopup;
	private JSONObject params;

	public SpeechAssistantOperation(Activity activity) {
		super(activity);
	}

	/**
	 * 显示弹出框
	 */
	private void showSpeechPopup() {
		// Skips the popup if the activity is gone, so no window is attached to a finishing
		// activity.
		if(mActivity != null && !mActivity.isFinishing()){
			// The popup is built once and reused; later calls only pass in the newest params.
			if (speechPopup == null) {
				View v = LayoutInflater.from(mActivity).inflate(R.layout.pop_speed_assistant, null);
				speechPopup = new SpeechPopup(mActivity, v);
				speechPopup.setSpeechListener(this);//设置回掉监听
			}
			speechPopup.show(params);
		}
	}

	@Override
	public void execute(final JsRequest jsRequest, final JsResponse jsResponse) throws Exception {
		// Kept open so that onSpeechResult or onCancel can answer after the popup closes.
		jsResponse.setKeepCallback(true);
		params = jsRequest.getParams();

		post(new Runnable() {
			@Override
			public void run() {
				// From API 23 permission is checked at runtime; when missing, it is requested and
				// this call fails at once with code 100, so the caller must retry after granting.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					if (PermissionUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
						showSpeechPopup();
					} else {
						PermissionUtils.requestPermission(mActivity, 1, Manifest.permission.RECORD_AUDIO);

						jsResponse.setSuccess(false);
						jsResponse.setErrorCode(100);
						jsResponse.setError(CursorUtils.getString(R.string.no_permission));
						jsResponse.dispatch();
					}
				}else{
					// Below API 23 the helper decides whether recording is possible.
					PermissionHelper.checkRecordPermission(new PermissionHelper.PermissionResultListener() {
						@Override
						public void onRecordFinished(boolean hasPermission) {
							if (hasPermission) {
								showSpeechPopup();
							} else {
								jsResponse.setSuccess(false);
								jsResponse.setErrorCode(100);
								jsResponse.setError(CursorUtils.getString(R.string.no_permission));
								jsResponse.dispatch();
							}
						}
					});
				}

			}
		});
	}

	@Override
	public void onSpeechCancel() {

		mResponse.onFail("");
	}

	@Override
	public void onSpeechResult(String result) {
		JSONObject jsonObject = new JSONObject();
		try {
			// appId is added only when hosted by an AppHost; personId and eid are always sent.
			AppHost appHost = getDependency(AppHost.class);
			jsonObject.put("text", result);
			jsonObject.put("personId", CurrentUser.get().id);
			jsonObject.put("eid", CurrentUser.get().open_eid);
			if(appHost != null){
				jsonObject.put("appId", appHost.getAppId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			mResponse.succeed(jsonObject);
		}
	}
}

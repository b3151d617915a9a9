package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.ui.iflytek.SpeechDialog;
import com.galvonex.ui.iflytek.SpeechListener;
import com.galvonex.utils.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音弹出框
 */
public class SpeechDialogOperation extends BaseOperation implements SpeechListener {
	private SpeechDialog speechDialog = null;

	public SpeechDialogOperation(Activity activity) {
		super(activity);
	}

	/**
	 * 显示对话框
	 */
	private void showSpeechDialog() {
		// A new dialog is created on each show, unlike the reused popup of the assistant
		// operation.
		speechDialog = new SpeechDialog(mActivity, R.style.v9DialogStyle);
		speechDialog.setResultCallback(this);//设置回掉监听

		speechDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean catchEvent = false;

				// Back cancels speech recognition and consumes the key; the SpeechListener is then
				// left to report the result.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					speechDialog.stopSpeech();
					catchEvent = true;
				}
				return catchEvent;
			}
		});

		speechDialog.show();
	}

	@Override
	public void execute(JsRequest jsRequest, final JsResponse jsResponse) throws Exception {
		// Kept open for the later onSpeechResult or onCancel reply.
		jsResponse.setKeepCallback(true);
		post(new Runnable() {
			@Override
			public void run() {
				// From API 23, when audio permission is missing, it is requested and this call
				// fails right away with code 100.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					if (PermissionUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
						showSpeechDialog();
					} else {
						PermissionUtils.requestPermission(mActivity, 1, Manifest.permission.RECORD_AUDIO);

						jsResponse.setSuccess(false);
						jsResponse.setErrorCode(100);
						jsResponse.setError(CursorUtils.getString(R.string.no_permission));
						jsResponse.dispatch();
					}
				}else{
					// Below API 23 the helper checks whether recording works.
					PermissionHelper.checkRecordPermission(new PermissionHelper.PermissionResultListener() {
						@Override
						public void onRecordFinished(boolean hasPermission) {
							if (hasPermission) {
								showSpeechDialog();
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
			jsonObject.put("text", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			mResponse.succeed(jsonObject);
		}
	}
}

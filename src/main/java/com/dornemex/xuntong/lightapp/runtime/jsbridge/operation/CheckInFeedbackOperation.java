package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.checkin.activity.MobileCheckInFeedbackActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInFeedbackOperation extends BaseOperation implements ActivityResultListener {
	public CheckInFeedbackOperation(Activity activity) {
		super(activity);
	}

	@Override
	public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
		JSONObject params = jsRequest.getParams();
		// With null params, the error is set but never dispatched here.
		if (params == null) {
			jsResponse.setSuccess(false);
			jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
		} else {
			String feedbackType = params.optString("feedbackType");
			String signId = params.optString("signId");
			String exceptionFeedbackReason = params.optString("exceptionFeedbackReason");
			List<String> feedbackReasonStringList = new ArrayList<>();
			// 逗号分隔的原因列表，空字符串时不添加
			if (exceptionFeedbackReason != null && !exceptionFeedbackReason.isEmpty()) {
				String[] feedbackReasonList = exceptionFeedbackReason.split(",");
				feedbackReasonStringList.addAll(Arrays.asList(feedbackReasonList));
			}
			MobileCheckInFeedbackActivity.startForResult(mActivity, signId, feedbackType, new ArrayList<>(feedbackReasonStringList), RequestCodes.requestCode33);
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The callback id is echoed back in the data on both success and failure.
			jsonObject.put("callBackId", request.getCallbackId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any other request code or a cancelled result is reported as failure.
		if (RequestCodes.requestCode33 == requestCode && Activity.RESULT_OK == resultCode) {
			mResponse.setSuccess(true);
		} else {
			mResponse.setSuccess(false);
			mResponse.setError(SystemUtils.getString2(R.string.check_in_feedback_error));
		}
		mResponse.setData(jsonObject);
		mResponse.dispatch();
		// Returns false even after dispatching a response.
		return false;
	}
}

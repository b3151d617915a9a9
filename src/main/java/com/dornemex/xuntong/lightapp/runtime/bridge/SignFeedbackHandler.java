/*
 * Handles the sign-in feedback bridge call. handleRequest reads the sign id, the feedback type and
 * the comma-separated reasons from the params, then starts the feedback screen for a result with
 * REQUEST_CODE. When onActivityResult is later called, it marks the stored response successful
 * only for that code combined with RESULT_OK. It then sends the response to the page, with the
 * callback id as data, through sendResult.
 */
package com.dornemex.xuntong.lightapp.runtime.bridge;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventData;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventArgs;
import com.galvonex.checkin.activity.MobileCheckInFeedbackActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到反馈。
 *
 */
public class SignFeedbackHandler extends BaseBridgeHandler {
    /**
     * Matched in onActivityResult. A result carrying any other request code is treated as a
     * failure.
     */
    private final int REQUEST_CODE=20;

    public SignFeedbackHandler(LightAppActivity activity) {
        super(activity);
    }

    @Override
    protected void handleRequest(LightAppEventData request, LightAppEventArgs response) {
        JSONObject params = request.getParams();
        // Without params the failure is only recorded on the response. No screen is started and
        // sendResult is not called here.
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        String feedbackType = params.optString("feedbackType");
        String signId = params.optString("signId");
        String exceptionFeedbackReason = params.optString("exceptionFeedbackReason");

        ArrayList<String> exceptionReasonList = new ArrayList<>();
        // The empty check keeps the list empty, because "".split(",") would give one empty string.
        // "late,forgot" gives [late, forgot]. Spaces are kept, so "a, b" gives "a" and " b".
        if (exceptionFeedbackReason != null && !exceptionFeedbackReason.isEmpty()) {
            exceptionReasonList.addAll(Arrays.asList(exceptionFeedbackReason.split(",")));
        }

        MobileCheckInFeedbackActivity.startForResult(activity, signId, feedbackType, exceptionReasonList,REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The json holds only the callback id. Because it is never null, sendResult stores it as
        // data and keeps the success flag set below.
        JSONObject json = new JSONObject();

        try {
            json.put("callBackId", this.request.getCallbackId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both conditions are needed. A cancelled screen (RESULT_CANCELED) or a foreign request
        // code marks the call failed with the check-in feedback error text.
        if (REQUEST_CODE==requestCode && Activity.RESULT_OK == resultCode) {
            response.setSuccess(true);
        } else {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.check_in_feedback_error));
        }

        sendResult(json,request,response,true);
    }
}

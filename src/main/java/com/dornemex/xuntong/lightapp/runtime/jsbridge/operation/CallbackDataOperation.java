/*
 * Handles a bridge call that reads the "callBackData" string from the request parameters and shows
 * it as the host's top title through the AppHost dependency. A request with no parameters is
 * answered at once with failure, the js_bridge_2 text and error code 1. When no AppHost is
 * registered, the response fails with an empty message.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class CallbackDataOperation extends BaseOperation {

    public CallbackDataOperation(Activity activity, Object... mOperations) {
        super(activity, mOperations);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();

        } else {
            // optString returns an empty string when the key is absent, so the title is then set
            // to empty text rather than the call being refused.
            String callbackData = params.optString("callBackData");
            // The AppHost is looked up on every call, so a host without one still gets an answer
            // through onFail instead of an exception.
            AppHost appHost = getDependency(AppHost.class);
            if (appHost == null) {
                response.onFail("");
            } else {
                appHost.setTopTitleText(callbackData);
            }
        }
    }

}

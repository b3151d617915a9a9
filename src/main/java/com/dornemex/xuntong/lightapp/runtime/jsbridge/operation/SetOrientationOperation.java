/*
 * Locks the screen orientation at a web page's request. execute requires an AppHost and throws a
 * JsBridgeException without one. It then reads "orientation": landscape or portrait, in any letter
 * case, fixes the activity's requested orientation, and any other value leaves the orientation
 * unchanged. Whenever parameters are present, the host is also told to close on back, and the
 * response carries the request's callback id.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SetOrientationOperation extends BaseOperation {

    public SetOrientationOperation(Activity mContext, Object... params) {
        super(mContext, params);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        AppHost appHost = getDependency(AppHost.class);
        if (appHost == null) {
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_iactivityoperation));
        }
        jsResponse.setKeepCallback(true);
        JSONObject jsonObject = jsRequest.getParams();
        // Missing parameters set a failure with a localized message, but this path does not
        // dispatch.
        if (jsonObject == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(SystemUtils.getString2(R.string.analyse_params_error));
        } else {
            // This call comes before the orientation check, so even an unrecognized orientation
            // value still calls setCloseOnBack(true).
            appHost.setCloseOnBack(true);
            String orientation = jsonObject.optString("orientation");
            if ("landscape".equalsIgnoreCase(orientation)) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if ("portrait".equalsIgnoreCase(orientation)) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            JSONObject res = new JSONObject();
            try {
                // The callback id is echoed as callBackId in the data. If a JSONException occurs,
                // it only prints a stack trace, and the response goes out without the id.
                res.put("callBackId", jsRequest.getCallbackId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsResponse.setData(res);
            jsResponse.dispatch();
        }
    }
}

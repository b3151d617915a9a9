/*
 * Switches the hosting screen's screen-on mode on or off through a FullScreenCallback found among
 * the constructor's dependencies.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.FullScreenCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

/**
 * Description: js api keepScreenOn
 * 该接口用于设置应用常亮模式。
 *
 *
 */
public class KeepScreenOnOperation extends BaseOperation {
    public KeepScreenOnOperation(Activity activity, Object... dependencies) {
        super(activity, dependencies);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {

        // Set before the lookup, so when the IllegalArgumentException below is reported by
        // handleRequest as a code "1" failure, its finally block sends no second reply.
        response.setKeepCallback(true);
        FullScreenCallback screenOn = getDependency(FullScreenCallback.class);

        if (null == screenOn) {
            throw new IllegalArgumentException(mActivity.getString(R.string.not_support_use, "IKeepScreenOn"));
        }

        JSONObject json = request.getParams();
        if (null != json && json.has("turnOn")) {
            // getBoolean throws JSONException for anything other than a boolean or a
            // "true"/"false" string, and handleRequest then reports the call as failed.
            screenOn.setFullScreen(json.getBoolean("turnOn"));
            response.succeed(null);
        } else {
            response.onFail(SystemUtils.getString2(R.string.js_bridge_2));
        }


    }
}

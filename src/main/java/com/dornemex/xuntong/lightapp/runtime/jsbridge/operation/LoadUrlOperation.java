/*
 * Opens a URL sent by the page in a light app, with an optional title, and answers with success or
 * a code 1 failure.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class LoadUrlOperation extends BaseOperation {
    public LoadUrlOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject json = request.getParams();

        // The callback is kept, so every branch below must dispatch its own reply; handleRequest
        // sends nothing afterwards.
        response.setKeepCallback(true);
        //没有传入params，返回错误
        if (json == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
            return;
        }

        String title = json.optString("title");
        // optString gives an empty string for a missing key. So an absent url fails just like an
        // empty one, and an absent title is passed on as an empty string.
        String url = json.optString("url");

        if(!TextUtils.isEmpty(url)){
            LightAppLauncher.openUrl(mActivity,url,title);
            response.setSuccess(true);
            response.dispatch();
        }else{
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
        }
    }
}

/*
 * Parses the JS request's parameters into a DefHomeMainTitleBarWrapper and posts it on the default
 * EventBus as a HomeTitleBarEvent, for whichever subscriber draws the home title bar. The wrapper
 * is armed with mResponse, so later clicks can answer through the same kept callback.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.google.gson.Gson;
import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsparams.DefHomeMainTitleBarWrapper;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HomeTitleBarOperation extends BaseOperation {
    private WebNavigator webViewOperation;

    public HomeTitleBarOperation(Activity activity, Object... injects) {
        super(activity, injects);
    }

    @Override
    public void execute(JsRequest request, JsResponse cb) throws Exception {
        // The WebNavigator is only checked for presence. If it is missing, the call throws
        // JsBridgeException instead of replying.
        webViewOperation = getDependency(WebNavigator.class);
        if (webViewOperation == null) {
            throw new JsBridgeException(mActivity.getString(R.string.not_support_use, "IWebViewOperation"));
        }
        JSONObject params = request.getParams();
        //绑定动态回调
        cb.setKeepCallback(true);
        if (params == null) {
            cb.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        Gson gson = new Gson();
        // params is serialized back to a string so that Gson can bind it to the wrapper class.
        DefHomeMainTitleBarWrapper titleParams = gson.fromJson(params.toString(), DefHomeMainTitleBarWrapper.class);
        titleParams.armClickListener(mResponse);
        EventBus.getDefault()
         .post(new HomeTitleBarEvent(titleParams));
        //回调不会返回结果
        mResponse.succeed(null);
    }


    /**
     * Carries the parsed wrapper to EventBus subscribers through a public, mutable field.
     */
    public static class HomeTitleBarEvent {
        public DefHomeMainTitleBarWrapper wrapper;

        public HomeTitleBarEvent(DefHomeMainTitleBarWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

}

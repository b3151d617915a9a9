/*
 * Abstract base for handlers that answer web-page bridge calls. start flags the response as
 * pending, keeps the request and response in fields, then hands both to the subclass's
 * handleRequest. A subclass that opens another screen gets the outcome in onActivityResult and
 * answers through sendResult, which fills the response and dispatches it through the activity's
 * web view. SignFeedbackHandler's onActivityResult reads the fields set by start, so start must
 * run before it.
 */
package com.dornemex.xuntong.lightapp.runtime.bridge;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventData;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventArgs;

import org.json.JSONObject;

/**
 * 封装h5所有桥接方法的基类
 *
 */
@Deprecated
public abstract class BaseBridgeHandler {

    protected LightAppEventData request;
    protected LightAppEventArgs response;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    protected Gson gson = new Gson();

    /**
     * 当前上下文
     */
    protected LightAppActivity activity;

    protected BaseBridgeHandler(LightAppActivity activity) {
        this.activity = activity;
    }

    /**
     * h5调用入口
     */
    public void start(LightAppEventData request, LightAppEventArgs response) {
        // The response is flagged pending before the subclass runs, because subclasses such as
        // SignFeedbackHandler only answer later, from onActivityResult.
        response.setPending(true);

        this.request = request;
        this.response = response;
        handleRequest(request, response);
    }

    /**
     * 处理h5橘请求
     */
    protected abstract void handleRequest(LightAppEventData request, LightAppEventArgs response);

    /**
     * 统一调用方式
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 发送回调给h5
     */
    protected void sendResult(final JSONObject json, final LightAppEventData request, final LightAppEventArgs response, boolean appendback) {
        // With either side missing there is nothing to dispatch to, so it returns silently.
        if (response == null || request == null) {
            return;
        }

        // A non-null json becomes the response data and leaves the success flag as the caller set
        // it.
        if (null != json) {
            response.setData(json);
        } else {
            // With a null json, appendback decides the result. When it is false, the call is
            // marked failed with a fixed error text. When it is true, the caller's own success and
            // error values go out unchanged.
            if (!appendback) {
                response.setSuccess(false);
                response.setError(CursorUtils.getString(R.string.js_bridge_1));
            }
        }

        this.activity.webView.dispatchEvent(request, response, true);
    }
}

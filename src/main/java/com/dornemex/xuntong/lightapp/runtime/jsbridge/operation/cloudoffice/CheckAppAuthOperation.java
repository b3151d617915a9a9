/*
 * Checks whether the signed-in user is authorized for an app that the page names. It builds a
 * CheckAppAuthRequest from the given appId and the current user's id, runs it asynchronously, and
 * answers the page through JsCallDispatcher with a response from buildResponse. A missing payload
 * is answered at once with a failure, and no request is sent.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CheckAppAuthRequest;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppAuthOperation extends JsBridgeOperation<CheckAppAuthOperation.ParamsData> {

    @Override
    protected void handleData(ParamsData data) {
        // A null payload means JS sent no usable parameters; the failure carries the localized
        // js_bridge_2 text and code "1".
        if (data == null) {
            JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(false, SystemUtils.getString2(R.string.js_bridge_2), "1", null));
        } else {
            CheckAppAuthRequest commonRequest = new CheckAppAuthRequest(new NetworkResponse2.RequestCallback<String>() {
                @Override
                protected void onError(NetworkException ex) {
                    // Network errors report failure with an empty message, so the exception
                    // details never reach the page.
                    JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(false, "", "1", null));
                }

                @Override
                protected void onSuccess(String s) {
                    // An empty or unparseable body still counts as success, with null data; only a
                    // body that parses as a JSON object is forwarded as data.
                    JSONObject jsonObject = null;
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            jsonObject = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(true, "", "1", jsonObject));
                }
            });
            commonRequest.setAppId(data.getAppId());
            // The person id comes from CurrentUser, not from the page, so JS only chooses which
            // app is checked.
            commonRequest.setPersonId(CurrentUser.get().id);
            RequestManager.getInstance().executeAsync(commonRequest);
        }
    }

    /**
     * Parameter holder filled from the call's JSON; appId stays null if the page omits it, and it
     * is passed to the request as is.
     */
    public static class ParamsData implements IProguardKeeper {
        String appId;

        public String getAppId() {
            return appId;
        }
    }
}

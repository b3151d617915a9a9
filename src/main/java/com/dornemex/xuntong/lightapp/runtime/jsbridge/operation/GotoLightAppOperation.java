/*
 * Opens another light app or a plain web page from the current one, and hands the launched page's
 * callback data back to the caller. execute parses the request into GotoLightAppParams, picks the
 * app id and URL parameter, registers itself for activity results and posts the launch. Every
 * launch path uses request code 10001, and onActivityResult answers the stored response when that
 * code returns, then unregisters. The parsed params and the chosen id and URL are kept in fields
 * because the posted runnable and onActivityResult read them after execute has returned.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.jsparams.GotoLightAppParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻应用跳转Operation
 */
public class GotoLightAppOperation extends BaseOperation implements ActivityResultListener {

    private GotoLightAppParams.RequestParams requestParams;
    /**
     * Set to true only when the URL parameter uses the cloudhub scheme.
     */
    private boolean cloudHubFlag = false;

    private String mAppId = "";
    private String urlParam = "";

    public GotoLightAppOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) {
        JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
            return;
        }
        // parseParams re-reads the JSON text into the params type. A null result is answered the
        // same way as missing params, with error code 1.
        requestParams = parseParams(params.toString(), GotoLightAppParams.RequestParams.class);
        if (requestParams == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
        } else {
            response.setKeepCallback(true);
            // A missing urlParam becomes "" so Uri.parse gets a non-null string. An empty URI has
            // no scheme, so it falls through to the plain request fields.
            String urlparam = requestParams.getUrlParam() == null ? "" : requestParams.getUrlParam();
            Uri uri = Uri.parse(urlparam);
            if ("cloudhub".equals(uri.getScheme())) {
                //如果是云之家应用链接，从链接参数中取appid和urlparam
                cloudHubFlag = true;
                mAppId = uri.getQueryParameter("appid");
                urlParam = uri.getQueryParameter("urlparam");
            } else {
                mAppId = requestParams.getAppId();
                urlParam = requestParams.getUrlParam();
            }
            // The listener is added before the launch so the 10001 result reaches this object; it
            // is removed again in onActivityResult.
            getActivityResultModel().addListener(this);
            // The launch requests the app's ticket, whose handler needs the main thread.
            post(new Runnable() {
                @Override
                public void run() {
                    // No app id means an external link, so the URL is opened in a web view under
                    // the requested app name.
                    if (TextUtils.isEmpty(mAppId)) { // 处理外链应用
                        LightAppLauncher.openWebViewForResult(mActivity, urlParam, requestParams.getAppName(), false, 10001);
                        return;
                    } else {
                        if (TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(urlParam) && urlParam != null && urlParam.startsWith("http")) {
                            LightAppLauncher.openWebViewForResult(mActivity, urlParam, requestParams.getAppName(), false, 10001);
                            return;
                        }

                        // For this app id with a non-empty URL, the app is opened by id without
                        // consulting the local portal store.
                        if ("900001".equals(mAppId) && !TextUtils.isEmpty(urlParam)) {
                            LightAppLauncher.openLightAppByIdForResult(mActivity, mAppId, TextUtils.isEmpty(requestParams.getAppName()) ? null : requestParams.getAppName(), urlParam, 10001);
                            return;
                        }
                    }

                    // Otherwise the locally stored portal for the id is preferred. When none is
                    // stored, the app is opened by id, with a blank app name passed as null.
                    PortalModel model = new PortalModelDao("").findByAppId(mAppId);
                    if (model == null) {
                        LightAppLauncher.openLightAppByIdForResult(mActivity, mAppId, TextUtils.isEmpty(requestParams.getAppName()) ? null : requestParams.getAppName(), urlParam, 10001);
                        return;
                    } else {
                        PortalActions.openPortalModel(mActivity, model, urlParam, null, requestParams.getAppName(), 10001);
                        return;
                    }
                }
            });
        }
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                // Callback data is returned only when the result is OK, the intent carries
                // extra_light_app_call_back and the request had a callback id. It is then wrapped
                // as callBackId plus callBackData. In every other case, a cancel included, the
                // call still succeeds with null data.
                if (data != null && data.hasExtra("extra_light_app_call_back") &&
                        !TextUtils.isEmpty(requestParams.getCallbackId())) {
                    String callBackStr = data.getStringExtra("extra_light_app_call_back");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("callBackId", requestParams.getCallbackId());
                        jsonObject.put("callBackData", callBackStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mResponse.succeed(jsonObject);
                } else {
                    mResponse.succeed(null);
                }
            } else {
                mResponse.succeed(null);
            }
            // The listener is removed only for request code 10001, so results for other codes
            // leave it registered.
            getActivityResultModel().removeListener(this);
        }
        return false;
    }
}

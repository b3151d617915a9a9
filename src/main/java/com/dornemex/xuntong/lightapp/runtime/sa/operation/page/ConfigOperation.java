/*
 * Handles a JavaScript config call by sending the page's signature fields to the server and
 * answering the page through the dispatcher. handleData builds a SignatureRequest whose callbacks
 * hold the requested API and event lists. It strips any fragment from the page URL, sets the
 * signature fields and executes the request. On success the auth callback gets the lists, and the
 * page gets the ticket plus the user's profile. On failure the page gets the error message.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.page;

import android.text.TextUtils;

import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AuthCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ConfigJsData;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.SignatureRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名配置，启用Api
 */
public class ConfigOperation extends com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation<ConfigJsData, AuthCallback> {
    /**
     * Builds the profile sent back with the ticket; email is always put, and each other field only
     * when it is non-empty.
     */
    private JSONObject buildUserInfo() throws JSONException {
        JSONObject userInfo = new JSONObject();
        userInfo.put("email", CurrentUser.get().email);
        if (CurrentUser.get().open_eid.length() > 0)
            userInfo.put("eid", CurrentUser.get().open_eid);
        if (CurrentUser.get().open_bizId.length() > 0)
            userInfo.put("bizId", CurrentUser.get().open_bizId);
        if (CurrentUser.get().open_name.length() > 0)
            userInfo.put("name", CurrentUser.get().open_name);
        if (CurrentUser.get().open_photoUrl.length() > 0)
            userInfo.put("photoUrl", CurrentUser.get().open_photoUrl);
        if (CurrentUser.get().open_gender.length() > 0)
            userInfo.put("gender", CurrentUser.get().open_gender);
        if (CurrentUser.get().oId.length() > 0)
            userInfo.put("openId", CurrentUser.get().oId);
        // The network id and user id come from preferences and are checked with TextUtils.isEmpty,
        // so both null and empty values are left out.
        if (!TextUtils.isEmpty(UserPrefs.getNetworkId()))
            userInfo.put("wbnetworkid", UserPrefs.getNetworkId());
        if (!TextUtils.isEmpty(UserPrefs.getWbUserId()))
            userInfo.put("wbuserid", UserPrefs.getWbUserId());
        if (!TextUtils.isEmpty(CurrentUser.get().getCurrentCompanyName()))
            userInfo.put("companyName", CurrentUser.get().getCurrentCompanyName());
        return userInfo;
    }

    @Override
    protected void handleData(ConfigJsData data, final AuthCallback authCallback) {
        // Kept as finals so that the success callback can hand the lists to authCallback after
        // handleData has returned.
        final String[] jsApiList = data.getJsApiList();
        final String[] jsEventList = data.getJsEventList();
        SignatureRequest request = new SignatureRequest(new NetworkResponse2.RequestCallback<String>() {
            @Override
            protected void onError(NetworkException exception) {
                // The failure reply has success false, the exception's message, code "1" and no
                // data.
                com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher.getInstance().callback(webView, callbackId,
                        com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation.buildResponse(false, exception.getErrorMessage(), "1", null));
            }

            @Override
            protected void onSuccess(String s) {
                // authCallback may be null, and the page still receives its reply.
                if (authCallback != null) {
                    authCallback.onAuth(jsApiList, jsEventList);
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("ticket", s);
                    data.put("userinfo", buildUserInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher.getInstance().callback(webView, callbackId,
                        com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation.buildResponse(true, "", "1", data));
            }
        });
        // The signed URL is mUrl cut at its first '#'. For example, "page.html?a=1#top" becomes
        // "page.html?a=1". An empty or null mUrl gives "".
        String url = "";
        if (!TextUtils.isEmpty(mUrl)) {
            int index = mUrl.indexOf("#");
            if (index != -1) {
                url = mUrl.substring(0, index);
            } else {
                url = mUrl;
            }
        }
        request.setAppid(data.getAppId());
        request.setNoncestr(data.getNonceStr());
        request.setSignature(data.getSignature());
        request.setTimestamp(data.getTimeStamp());
        request.setUrl(url);
        // handleData never replies itself; the page is answered only from the request callbacks
        // above.
        RequestManager.getInstance().executeAsync(request);
    }
}

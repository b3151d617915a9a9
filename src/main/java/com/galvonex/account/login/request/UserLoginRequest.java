/*
 * Logs in with an enterprise id, a user name and a password, plus client and device identifiers,
 * posting them as JSON to the user login endpoint. BaseLoginRequest parses the reply into a
 * LoginResponse and stores its session values. The setters fill the fields, which getPureJSON
 * reads when the body is built.
 */
package com.galvonex.account.login.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.language.LanguageManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.util.UserAgentHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRequest extends BaseLoginRequest {
    private String eid;
    private String userName;
    private String password;
    private String appClientId;
    private String deviceId;
    private String deviceType;
    // 账号类型，可选
    private String accountType;

    public UserLoginRequest(NetworkResponse2.RequestCallback<LoginResponse> callback) {
        super(UrlHelper.buildUrl("/openaccess/user/login"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("eid", eid);
        object.put("userName", userName);
        object.put("password", password);
        object.put("appClientId", appClientId);
        object.put("deviceId", deviceId);
        object.put("deviceType", deviceType);
        // accountType is optional, and TextUtils.isEmpty leaves out an empty string as well as
        // null.
        if (!TextUtils.isEmpty(accountType)) {
            object.put("accountType", accountType);
        }

        // The user agent and locale tag are joined into one string. For example, agent "X" with
        // tag "zh-CN" gives "X;lang:zh-CN;". The string is rebuilt every time the body is built,
        // so it follows the current language.
        String ua = UserAgentHolder.getUserAgent2() + ";lang:" + LanguageManager.getLocaleTag() + ";";
        object.put("ua", ua);
        return object.toString();
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

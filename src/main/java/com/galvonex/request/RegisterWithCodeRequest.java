package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a phone number with its encrypted SMS code instead of a password; the answer is a
 * login. autoLogin asks the server to sign the new account in at once.
 */
public class RegisterWithCodeRequest extends BaseLoginRequest {

    private final boolean autoLogin;
    private String phone;
    private String checkCode;

    public RegisterWithCodeRequest(boolean autoLogin, NetworkResponse2.RequestCallback<LoginResponse> callback) {
        super(UrlHelper.buildUrl("/openaccess/user/registerWithCode"), callback);
        this.autoLogin = autoLogin;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("phone", phone);
        object.put("checkCode", checkCode);
        object.put("autoLogin", autoLogin);
        return object.toString();
    }

    public void setParams(String phone, String checkCode) {
        this.phone = phone;
        this.checkCode = checkCode;
    }
}

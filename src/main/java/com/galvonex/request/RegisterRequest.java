package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a phone number with an encrypted password; the answer is a login, like the one of
 * UserLoginRequest. autoLogin asks the server to sign the new account in at once.
 */
public class RegisterRequest extends BaseLoginRequest {

    private final boolean autoLogin;
    private String phone;
    private String password;

    public RegisterRequest(boolean autoLogin, NetworkResponse2.RequestCallback<LoginResponse> callback) {
        super(UrlHelper.buildUrl("/openaccess/user/register"), callback);
        this.autoLogin = autoLogin;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("phone", phone);
        object.put("password", password);
        object.put("autoLogin", autoLogin);
        return object.toString();
    }

    public void setParams(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}

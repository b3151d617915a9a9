/*
 * Binds an email and password to an account by posting a token, an open id, the email and the
 * password in one JSON body. One setParams call supplies all four values and must come before
 * sending. The reply body is never read, and parse yields null as the Void result.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailRequest extends BaseRequest<Void> {
    private String token;
    private String openId;
    private String email;
    private String password;

    public BindEmailRequest(NetworkResponse2.RequestCallback<Void> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/user/bindemail"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("token",this.token);
        object.put("openId",this.openId);
        object.put("email",this.email);
        object.put("password",this.password);
        return object.toString();
    }

    @Override
    protected Void parse(String se) throws JsonParseException2 {
        return null;
    }

    /**
     * Any argument passed as null is left out of the body, because org.json's put removes a key
     * whose value is null.
     */
    public void setParams(String token, String openId, String email, String password) {
        this.token = token;
        this.openId = openId;
        this.email = email;
        this.password = password;
    }
}

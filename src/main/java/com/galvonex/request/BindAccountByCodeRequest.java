package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the signed-in account with its encrypted SMS code. type tells the
 * server why: "2" trusts this device, "3" binds the number.
 */
public class BindAccountByCodeRequest extends BaseRequest<Void> {

    private String token;
    private String account;
    private String checkCode;
    private String type;

    public BindAccountByCodeRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.buildUrl("/openaccess/user/bindAccountByCode"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("account", account);
        object.put("checkCode", checkCode);
        object.put("type", type);
        return object.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }

    public void setParams(String token, String account, String checkCode, String type) {
        this.token = token;
        this.account = account;
        this.checkCode = checkCode;
        this.type = type;
    }
}

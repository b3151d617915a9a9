/*
 * Changes the user's name within a team by sending it as a one-field JSON body with the appkey and
 * signature headers added; the reply is not parsed and the callback receives null.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.melvenix.android.util.UrlHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在团队中修改用户名
 */
public class ChangeTeamUserNameRequest extends BaseRequest<Void> {
    /**
     * Filled only through setName, which must run before the body is built; left null, the name
     * key is omitted.
     */
    private String name;

    public ChangeTeamUserNameRequest(RequestCallback<Void> callback) {
        super(UrlHelper.getUrl("/openaccess/newrest/changeTeamUserName"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        return jsonObject.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }
}

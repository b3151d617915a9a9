/*
 * Asks the server to create a default team for a user. setUserId and setUserName fill the JSON
 * body that getPureJSON writes, and getHeaders adds the fixed appkey and the EnvConfig signature.
 * parse reads the eid and companyName fields of the JSON object reply into a DefaultTeamResult.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.model.DefaultTeamResult;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDefaultTeamRequest extends BaseRequest<DefaultTeamResult> {

    private String userId;
    private String userName;

    public CreateDefaultTeamRequest(RequestCallback<DefaultTeamResult> callback) {
        super(UrlHelper.getUrl("openaccess/newrest/createDefaultTeam"), callback);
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
        JSONObject root = new JSONObject();
        // Both fields stay null until their setters run; org.json's put removes a key whose value
        // is null, so an unset field is simply absent from the body.
        root.put("userId", userId);
        root.put("userName", userName);
        return root.toString();
    }

    @Override
    protected DefaultTeamResult parse(String result) throws JsonParseException2 {
        try {
            DefaultTeamResult app = null;
            JSONObject root = new JSONObject(result);
            if (root != null) {
                app = new DefaultTeamResult();
                // optString yields an empty string for a missing key, so a reply without eid or
                // companyName still gives a result, holding empty values.
                String eiid = root.optString("eid");
                String companyName = root.optString("companyName");
                app.setCompanyName(companyName);
                app.setEid(eiid);
            }
            return app;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

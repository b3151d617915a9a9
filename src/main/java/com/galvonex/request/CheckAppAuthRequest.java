package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.melvenix.android.util.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether a person may use a light app. The reply's data is handed on as JSON text.
 */
public class CheckAppAuthRequest extends BaseRequest<String> {
    private String appId;
    private String personId;

    public CheckAppAuthRequest(RequestCallback<String> callback) {
        super(UrlHelper.buildUrl("openapi/client/v1/app/auth/checkAppAuth"), callback);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("appId", appId);
        object.put("personId", personId);
        return object.toString();
    }

    @Override
    protected String parse(String rawData) throws JsonParseException2 {
        return rawData;
    }
}

/*
 * Asks whether a user has authorized an application, sending personId and appId as a JSON body and
 * handing back the reply text unchanged. Both setters should be called first. An unset id is left
 * out of the body, since org.json drops null values.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查用户是否已经授权应用
 */
public class AppPersonIsAuthRequest extends BaseRequest<String> {
    /**
     * 用户id
     */
    private String personId;
    /**
     * 应用id
     */
    private String appId;

    public AppPersonIsAuthRequest(RequestCallback<String> resp) {
        super(UrlUtils.getServerUrl("/3gol/appPersonIsAuth.action"), resp);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("personId", personId);
        params.put("appId", appId);
        return params.toString();
    }

    @Override
    protected String parse(String result) throws JsonParseException2 {
        // No parsing is done: the raw response string, whatever its format, is the result.
        return result;
    }
}

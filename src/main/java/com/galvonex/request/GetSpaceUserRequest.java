package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.SpaceUserConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the current user's space-user config (the flag and the sync interval); the body is an
 * empty JSON object.
 */
public class GetSpaceUserRequest extends BaseRequest<SpaceUserConfig> {

    public GetSpaceUserRequest(NetworkResponse2.RequestCallback<SpaceUserConfig> callback) {
        super(UrlHelper.buildUrl("api/linkspace/spaceUser/app/getSpaceUser"), callback);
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
        return new JSONObject().toString();
    }

    @Override
    protected SpaceUserConfig parse(String responseJson) throws JsonParseException2 {
        try {
            return new Gson().fromJson(responseJson, SpaceUserConfig.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}

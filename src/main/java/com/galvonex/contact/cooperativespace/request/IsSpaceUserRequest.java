/*
 * Asks the server whether the current user belongs to a space, posting an empty JSON object with
 * an appkey header and an EnvConfig signature added to the base headers.
 */
package com.galvonex.contact.cooperativespace.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IsSpaceUserRequest extends BaseRequest<Boolean> {

    public IsSpaceUserRequest(NetworkResponse2.RequestCallback<Boolean> callback) {
        super(UrlHelper.buildUrl("api/linkspace/spaceUser/app/isSpaceUser"), callback);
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
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    protected Boolean parse(String responseJson) throws JsonParseException2 {
        try {
            // Only a body of exactly "Y" yields true; "y", "N" or any other text yields false, and
            // a null body fails and is rethrown as JsonParseException2.
            return responseJson.equals("Y") ? true : false;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}

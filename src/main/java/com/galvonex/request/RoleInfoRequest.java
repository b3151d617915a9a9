/*
 * Fetches a role number by posting an empty JSON object and reading "role" from the reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleInfoRequest extends BaseRequest<Integer> {
    public RoleInfoRequest(NetworkResponse2.RequestCallback<Integer> requestCallback) {
        super(UrlHelper.buildUrl("openapi/third/v1/cloudwork/cardinfo/initRoleInfoByOpenId.json"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected Integer parse(String rawData) throws JsonParseException2 {
        try {
            // The role defaults to 2 both when the key is absent and when the reply is not valid
            // JSON, so {"role":1} gives 1, while {} or malformed text gives 2.
            return Integer.valueOf(new JSONObject(rawData).optInt("role", 2));
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}

/*
 * Fetches user status by posting a caller-built JSON string unchanged as the body, and returns the
 * reply as a JSONObject. The body is fixed at construction, and getPureJSON does not check it. A
 * reply that is not a JSON object is logged and replaced with an empty JSONObject, so parse never
 * reports a parse failure.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusRequest extends BaseRequest<JSONObject> {
    private String jsonBody;

    public GetStatusRequest(String jsonBody, NetworkResponse2.RequestCallback<JSONObject> requestCallback) {
        super(UrlHelper.buildUrl("xuntong/ecLite/convers/user/getStatus.action"), requestCallback);
        this.jsonBody = jsonBody;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return this.jsonBody;
    }

    @Override
    protected JSONObject parse(String se) throws JsonParseException2 {
        JSONObject result = null;
        try {
            result = new JSONObject(se);
        } catch (JSONException e) {
            e.printStackTrace();
            result = new JSONObject();
        }
        return result;
    }
}

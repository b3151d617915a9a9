/*
 * Request sent with method code 1, whose URL is "snsapi/" plus SessionConfig.getNetwork() plus
 * apiPath, fixed at construction. The response body is read as UTF-8 and parsed into a JSONObject.
 * Subclasses may replace getParams, as TaskCommentRequest does.
 */
package com.melvenix.android.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SnsPostRequest extends ApiRequest<JSONObject> {
    private Map<String, String> mParams;

    public SnsPostRequest(String apiPath, NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(1, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + apiPath), callback);
    }

    @Override
    public Map<String, String> getParams() {
        // Returns the map given to setParams itself, so later changes to that map show up here;
        // with none set, a new empty map is returned on each call.
        return mParams == null ? new HashMap<>() : mParams;
    }

    @Override
    protected JSONObject parse(String value) throws JsonParseException2 {
        return null;
    }

    @Override
    public NetworkResponse2<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String value = new String(response.getData(), "UTF-8");
            return NetworkResponse2.success(new JSONObject(value));
        } catch (Exception e) {
            // Decoding and JSON errors both end here and are returned as an error result wrapping
            // NetworkException.
            return NetworkResponse2.error(new NetworkException(e));
        }
    }

    public void setParams(Map<String, String> mParams) {
        this.mParams = mParams;
    }
}

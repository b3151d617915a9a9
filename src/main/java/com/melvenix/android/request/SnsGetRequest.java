/*
 * Request sent with method code 0 to a URL built from "snsapi/", SessionConfig.getNetwork() and
 * the given path, read once in the constructor. parseNetworkResponse decodes the body as UTF-8
 * into a JSONObject. Parameters come from setParams, or from an empty map when none are set.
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

public class SnsGetRequest extends ApiRequest<JSONObject> {
    private Map<String, String> mParams;

    public SnsGetRequest(String apiPath, NetworkResponse2.RequestCallback<JSONObject> callback) {
        // For network "n1" and path "/feed.json" the URL built is from "snsapi/n1/feed.json", so
        // the path supplies its own leading slash.
        super(0, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + apiPath), callback);
    }

    @Override
    public Map<String, String> getParams() {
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
            return NetworkResponse2.error(new NetworkException(e));
        }
    }

    public void setParams(Map<String, String> mParams) {
        this.mParams = mParams;
    }
}

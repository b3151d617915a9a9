/*
 * Sends a friendship-create call to the social API for the current network, with the target
 * user_id as a form parameter. The reply body is ignored, and every response is reported as a
 * success with a null value.
 */
package com.galvonex.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

public class CreateFriendshipRequest extends ApiRequest<Void> {

    private String user_id;

    public CreateFriendshipRequest(RequestCallback<Void> callback) {
        // The network from SessionConfig is read once here, so a request built before a network
        // change still targets the old network's path.
        super(1, UrlHelper.getApiUrl("snsapi/" + SessionConfig.getNetwork() + "/friendships/create.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // An unset user_id puts a null value into the parameter map.
        params.put("user_id", user_id);
        return params;
    }

    @Override
    protected Void parse(String result) throws JsonParseException2 {
        return null;
    }

    @Override
    public NetworkResponse2<Void> parseNetworkResponse(NetworkResponse response) {
        return NetworkResponse2.success(null);
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}

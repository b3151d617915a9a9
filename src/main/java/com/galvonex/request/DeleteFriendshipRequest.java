/*
 * Removes the friendship with one user through the social API, sending user_id as a request
 * parameter instead of a JSON body. The URL embeds SessionConfig's network when the object is
 * constructed, so the request targets the network that is current at that moment.
 * parseNetworkResponse is overridden to report success with a null value without looking at the
 * reply.
 */
package com.galvonex.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

public class DeleteFriendshipRequest extends ApiRequest<Void> {

    private String user_id;

    public DeleteFriendshipRequest(NetworkResponse2.RequestCallback<Void> requestCallback) {
        super(1, UrlHelper.buildSnsUrl("snsapi/" + SessionConfig.getNetwork() + "/friendships/destroy.json"), requestCallback);
    }

    @Override
    public Map<String, String> getParams() {
        // A fresh map on each call means later setUser_id calls are reflected in the next
        // getParams.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", this.user_id);
        return params;
    }

    @Override
    protected Void parse(String se) throws JsonParseException2 {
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

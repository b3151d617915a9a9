package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * Calls the account-activation url that came with a share (GET). The reply is ignored.
 */
public class ActiveAccountRequest extends ApiRequest<Void> {
    private String activeUrl;

    public ActiveAccountRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(0, null, callback);
    }

    public void setUrl(String url) {
        this.activeUrl = url;
    }

    @Override
    public String getUrl() {
        return activeUrl;
    }

    @Override
    protected Void parse(String rawData) throws JsonParseException2 {
        return null;
    }
}

package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.util.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores one message-assistant feature switch (key, on/off) on the server. The reply is ignored.
 */
public class MsgAssistFeatureRequest extends BaseRequest<Void> {
    private String key;
    private boolean open;

    public MsgAssistFeatureRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getUrl("openapi/client/v1/msgassist/feature/set"), callback);
    }

    public void setParam(String key, boolean open) {
        this.key = key;
        this.open = open;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("key", key);
        o.put("value", open);
        return o.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }
}

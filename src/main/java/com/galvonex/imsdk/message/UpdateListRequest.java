/*
 * Serves as the shared base for list requests keyed by a last-update time. Subclasses supply only
 * the URL, while this class sends lastUpdateTime and count as JSON and returns the raw response.
 */
package com.galvonex.imsdk.message;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带更新时间的请求
 */
public abstract class UpdateListRequest extends BaseRequest<String> {

    private String lastUpdateTime;
    /**
     * Defaults to 0 when setCount is not called; ConversationApiImpl always sets it to 200.
     */
    private int count;

    public UpdateListRequest(String url, NetworkResponse2.RequestCallback<String> callback) {
        super(url, callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // A null lastUpdateTime is dropped from the body by put, which leaves only count.
        jsonObj.put("lastUpdateTime", lastUpdateTime);
        jsonObj.put("count", count);
        return jsonObj.toString();
    }

    @Override
    protected String parse(String response) throws JsonParseException2 {
        return response;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

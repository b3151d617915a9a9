package com.galvonex.imsdk.message;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A full list request paged by offset and count (the full group lists); the callers move the
 * offset by the rows returned while the server reports more.
 */
public abstract class BaseListRequest extends BaseRequest<String> {

    private int offset;
    private int count;

    public BaseListRequest(String url, NetworkResponse2.RequestCallback<String> callback) {
        super(url, callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("offset", offset);
        jsonObj.put("count", count);
        return jsonObj.toString();
    }

    @Override
    protected String parse(String response) throws JsonParseException2 {
        return response;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

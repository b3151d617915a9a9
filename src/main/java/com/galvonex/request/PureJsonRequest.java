package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * A light app's JSON request: the page gives the url, the headers and the JSON body. The reply's
 * data is handed back as a JSON value (object, array or plain value).
 */
public class PureJsonRequest extends BaseRequest<Object> {

    private String pureJSON;
    private Map<String, String> headers;

    public PureJsonRequest(String url, RequestCallback<Object> resp) {
        super(url, resp);
    }

    public void setPureJSON(String pureJSON) {
        this.pureJSON = pureJSON;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = super.getHeaders();
        if (headers != null) {
            header.putAll(headers);
        }
        return header;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return pureJSON == null ? "{}" : pureJSON;
    }

    @Override
    protected Object parse(String rawData) throws JsonParseException2 {
        return FormRequest.toJsonValue(rawData);
    }
}

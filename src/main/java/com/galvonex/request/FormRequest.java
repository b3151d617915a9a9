package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;

import java.util.Collections;
import java.util.Map;

import org.json.JSONTokener;

/**
 * A light app's form request (method 0 GET, 1 POST): the page gives the url, the headers and the
 * parameters. The reply's data is handed back as a JSON value (object, array or plain value).
 */
public class FormRequest extends ApiRequest<Object> {

    private Map<String, String> headers;
    private Map<String, String> params;

    public FormRequest(int method, String url, RequestCallback<Object> resp) {
        super(method, url, resp);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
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
    public Map<String, String> getParams() {
        return params == null ? Collections.<String, String>emptyMap() : params;
    }

    @Override
    protected Object parse(String rawData) throws JsonParseException2 {
        return toJsonValue(rawData);
    }

    static Object toJsonValue(String rawData) {
        if (rawData == null || rawData.isEmpty()) {
            return rawData;
        }
        try {
            return new JSONTokener(rawData).nextValue();
        } catch (Exception e) {
            return rawData;
        }
    }
}

/*
 * Request whose result is the response text itself, sent with method code 0. Because
 * handleRawResultData stays false, the text is the envelope's "data" string, not the whole body.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.io.Serializable;

/**
 * 结果为未经解析的字符串的请求。
 */
public class StringRequest extends ApiRequest<String> implements Serializable {
    public StringRequest(String url, NetworkResponse2.RequestCallback<String> listener) {
        super(0, url, listener);
    }

    @Override
    protected String parse(String rawData) throws JsonParseException2 {
        return rawData;
    }
}

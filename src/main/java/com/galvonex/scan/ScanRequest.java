/*
 * POST request whose only result is the HTTP status. parseNetworkResponse turns status 200 into
 * success carrying 200; any other status, such as 302, becomes a NetworkException whose message is
 * "302". The body is never read. getParams returns whatever map setParameter last stored, so
 * callers set it before executing.
 */
package com.galvonex.scan;

import android.support.annotation.NonNull;

import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;

import java.util.Map;

public class ScanRequest extends ApiRequest<Integer> {
    private Map<String, String> mParams;

    public ScanRequest(String url, NetworkResponse2.RequestCallback<Integer> callback) {
        // 1 表示 POST 请求
        super(1, url, callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        String openToken = AppPrefs.getInstance().getOpenToken();
        // Sends the stored open token as an "openToken" header, added to the base headers.
        headers.put("openToken", openToken);

        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Integer parse(String json) throws JsonParseException2 {
        return null;
    }

    @Override
    public NetworkResponse2 parseNetworkResponse(NetworkResponse response) {
        int code = response.getStatusCode();
        if (code != 200) {
            return NetworkResponse2.error(new NetworkException(String.valueOf(code)));
        }

        return NetworkResponse2.success(code);
    }

    public void setParameter(@NonNull Map<String, String> params) {
        mParams = params;
    }
}

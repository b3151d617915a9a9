/*
 * Posts the stored open token and an update time to a caller-given URL and returns the raw
 * response body as an InputStream instead of parsed JSON. getHeaders adds the token, a fixed
 * appkey and the environment signature to the base headers. getPureJSON builds the body, and
 * parseNetworkResponse turns an HTTP 200 that carries a stream into a success. setUpdateTime must
 * be called before the body is built; otherwise the null value leaves the "updateTime" key out.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.support.annotation.NonNull;

import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按更新时间以流的形式获取数据
 */
public class UpdateTimeStreamRequest extends BaseRequest<InputStream> {
    private String updateTime;

    public UpdateTimeStreamRequest(String url) {
        super(url, null);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Writes into the map returned by super.getHeaders, so that map must be mutable.
        headers.put("openToken", AppPrefs.getInstance().getOpenToken());
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("token", AppPrefs.getInstance().getOpenToken());
        object.put("updateTime", updateTime);
        return object.toString();
    }

    @Override
    protected InputStream parse(String json) throws JsonParseException2 {
        // Returns null; the result comes from parseNetworkResponse instead.
        return null;
    }

    @Override
    public NetworkResponse2<InputStream> parseNetworkResponse(final NetworkResponse response) {
        // Any status other than 200, or a missing stream, yields null rather than an error
        // response.
        return response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getInputStream() != null
                ? NetworkResponse2.success(response.getInputStream())
                : null;
    }

    public void setUpdateTime(@NonNull String updateTime) {
        this.updateTime = updateTime;
    }
}

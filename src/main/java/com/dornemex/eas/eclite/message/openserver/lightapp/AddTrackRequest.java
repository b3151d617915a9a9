/*
 * Posts a JSON body to the openaccess/lightapp/addTrack URL built by UrlHelper, with an open token
 * in the header and caller headers merged over the base headers. Set headers and the raw JSON
 * string before the request is sent, because both are read only when it goes out.
 */
package com.dornemex.eas.eclite.message.openserver.lightapp;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 加入track
 */
public class AddTrackRequest extends BaseRequest<Object> {

    private Map<String, String> mHeaders = new HashMap<>();
    private String mPureJSON;

    public AddTrackRequest(NetworkResponse2.RequestCallback<Object> callback) {
        super(UrlHelper.getUrl("openaccess/lightapp/addTrack"), callback);
    }

    @Override
    protected boolean needOpenTokenInHeader() {
        return true;
    }

    @Override
    protected Object parse(String response) throws JsonParseException2 {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = super.getHeaders();
        if (mHeaders != null) {
            // Caller headers are added after the base ones, so a key present in both takes the
            // caller's value.
            map.putAll(mHeaders);
        }
        return map;

    }

    @Override
    public String getPureJSON() throws JSONException {
        // Without setPureJSON the body is an empty JSON object.
        if (mPureJSON == null) {
            return "{}";
        } else {
            return mPureJSON;
        }
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders.clear();
        mHeaders.putAll(headers);
    }

    public void setPureJSON(String PureJSON) {
        this.mPureJSON = PureJSON;
    }


}

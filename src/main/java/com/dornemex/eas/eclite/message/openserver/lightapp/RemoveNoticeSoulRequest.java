/*
 * Posts to the cloudwork/soulsoother/remNoticeSoul URL with an open token in the header, caller
 * headers merged over the base headers, and a JSON body holding only soulType. Set headers and the
 * type before sending, since getHeaders and getPureJSON read them when the request goes out.
 */
package com.dornemex.eas.eclite.message.openserver.lightapp;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消注册关注灵魂
 */
public class RemoveNoticeSoulRequest extends BaseRequest<Object> {

    private Map<String, String> mHeaders = new HashMap<>();
    /**
     * Defaults to 0, so if setSoulType is never called the body is {"soulType":0}.
     */
    private int mSoulType;

    public RemoveNoticeSoulRequest(NetworkResponse2.RequestCallback<Object> callback) {
        super(UrlHelper.getUrl("cloudwork/soulsoother/remNoticeSoul"), callback);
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
            // Caller headers win over base headers that share a key.
            map.putAll(mHeaders);
        }
        return map;

    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("soulType", mSoulType);
        return object.toString();
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders.clear();
        mHeaders.putAll(headers);
    }

    public void setSoulType(int soulType) {
        this.mSoulType = soulType;
    }
}

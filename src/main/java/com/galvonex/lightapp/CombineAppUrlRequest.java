/*
 * Sends an app id to the combineAppUrl endpoint and returns the URL string from the reply.
 * setParams must be called before the request is sent, because getPureJSON reads the id it stores.
 * parse copies the url field into a CombineAppUrlResult.
 */
package com.galvonex.lightapp;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理轻应用h5超链接的请求，返回真实的应用链接
 */
public class CombineAppUrlRequest extends BaseRequest<CombineAppUrlRequest.CombineAppUrlResult> {
    private String mAppId;

    public CombineAppUrlRequest(NetworkResponse2.RequestCallback<CombineAppUrlResult> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/lightapp/combineAppUrl"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // If setParams was never called, mAppId is null and put leaves the key out, so {} is sent.
        object.put("appId", mAppId);
        return object.toString();
    }

    @Override
    protected CombineAppUrlResult parse(String json) throws JsonParseException2 {
        // The result is created before parsing, so a reply with no readable url still returns an
        // object whose url is the empty string.
        CombineAppUrlResult result = new CombineAppUrlResult();
        try {
            JSONObject object = new JSONObject(json);
            // getString throws when url is missing or the body is not an object. Control then
            // lands in the catch, and the default empty url is kept.
            result.url = object.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setParams( String mAppId) {
        this.mAppId = mAppId;
    }


    public static class CombineAppUrlResult {
        public String url = "";

    }
}

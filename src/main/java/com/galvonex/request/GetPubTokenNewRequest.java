/*
 * Requests a token from the openauth getpubacctoken endpoint, sending five string values as form
 * parameters through ApiRequest. Callers fill the values with the setters before sending. parse
 * reads nonce, opentoken and timestamp from the reply and copies the request's own pubaccid into
 * the Result, so the account id comes back alongside the token.
 */
package com.galvonex.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class GetPubTokenNewRequest extends ApiRequest<GetPubTokenNewRequest.Result> {
    private String deviceid;
    private String menuid;
    private String openid;
    private String opentoken;
    private String pubaccid;

    public GetPubTokenNewRequest(NetworkResponse2.RequestCallback<Result> callback) {
        super(1, UrlHelper.buildServiceUrl("openauth/getpubacctoken"), callback);
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getMenuid() {
        return menuid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getOpentoken() {
        return opentoken;
    }

    @Override
    public Map<String, String> getParams() {
        // A new HashMap is built on every call, so setter changes made before a later call are
        // included. Any field still unset goes in as a null value.
        Map<String, String> map = new HashMap<>();
        map.put("opentoken", opentoken);
        map.put("pubaccid", pubaccid);
        map.put("deviceid", deviceid);
        map.put("menuid", menuid);
        map.put("openid", openid);
        return map;
    }

    public String getPubaccid() {
        return pubaccid;
    }

    @Override
    protected Result parse(String s) throws JsonParseException2 {
        try {
            Result result = new Result();
            JSONObject jData = new JSONObject(s);
            if (jData != null) {
                // optString does not return null for a missing key, so an absent nonce, opentoken
                // or timestamp arrives as an empty string rather than null.
                result.setNonce(jData.optString("nonce"));
                result.setOpentoken(jData.optString("opentoken"));
                result.setTimestamp(jData.optString("timestamp"));
                // pubaccid comes from this request, not from the reply, so its value matches what
                // was sent.
                result.setPubaccid(pubaccid);
            }
            return result;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setOpentoken(String opentoken) {
        this.opentoken = opentoken;
    }

    public void setPubaccid(String pubaccid) {
        this.pubaccid = pubaccid;
    }

    /**
     * A static nested class, so it can be created without a request; parse builds it through the
     * no-argument constructor and the setters.
     */
    public static class Result implements IProguardKeeper {
        private String nonce;
        private String opentoken;
        private String pubaccid;
        private String timestamp;

        public Result() {
        }

        public String getNonce() {
            return this.nonce;
        }

        public String getOpentoken() {
            return this.opentoken;
        }

        public String getPubaccid() {
            return this.pubaccid;
        }

        public String getTimestamp() {
            return this.timestamp;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }

        public void setOpentoken(String opentoken) {
            this.opentoken = opentoken;
        }

        public void setPubaccid(String pubaccid) {
            this.pubaccid = pubaccid;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}

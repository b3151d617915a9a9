/*
 * Asks for the creator name that belongs to a user id. getPureJSON sends the id stored by
 * setUserid, and parse returns the reply's "creatorName" as the String result. The request carries
 * the same fixed appkey and EnvConfig signature headers as the other requests.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatorNameRequest extends BaseRequest<String> {
    /**
     * Null until setUserid is called; org.json's put drops a key whose value is null, so the body
     * is then "{}".
     */
    private String userid;
    public CreatorNameRequest(RequestCallback<String> requestCallback) {
        super(UrlHelper.getUrl("openaccess/newrest/getCreatorNameById"),requestCallback);
    }
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject =new JSONObject();
        jsonObject.put("userid",userid);
        return jsonObject.toString();
    }

    @Override
    protected String parse(String string) throws JsonParseException2 {
        // A malformed reply is printed and swallowed, so the callback receives null. A well-formed
        // reply without "creatorName" gives an empty string instead, so callers see two different
        // empty cases.
        String creatorName = null;
        try {
            JSONObject jsonObject =new JSONObject(string);
            creatorName =jsonObject.optString("creatorName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return creatorName;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}

/*
 * Fetches a map of named boolean flags for the current user's open enterprise id. The request body
 * holds only that id, and the appkey and signature headers are added to the base headers. parse
 * turns each key of the reply object into one Boolean entry.
 */
package com.galvonex.request;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllowPropertiesRequest extends BaseRequest<Map<String, Boolean>> {
    public AllowPropertiesRequest(NetworkResponse2.RequestCallback<Map<String, Boolean>> requestCallback) {
        super(UrlHelper.getUrl("openaccess/newrest/getAllowPropertiesByEid"), requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The base map is extended in place, so these two puts replace any base headers with the
        // same names.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("eid", CurrentUser.get().open_eid);
        return jo.toString();
    }

    @Override
    protected Map<String, Boolean> parse(String result) throws JsonParseException2 {
        try {
            JSONObject obj = new JSONObject(result);
            Map<String, Boolean> maps = new HashMap<>();
            // Every top-level key must hold a boolean value; getBoolean also accepts the strings
            // "true" and "false", but any other value throws, and the catch turns the whole parse
            // into a JsonParseException2.
            for (Iterator iterator = obj.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                maps.put(key, obj.getBoolean(key));
            }
            return maps;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

}

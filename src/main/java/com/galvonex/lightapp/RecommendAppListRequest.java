/*
 * Fetches the recommended app list and maps the reply array to PortalModel objects. Headers add
 * the fixed appkey and the EnvConfig signature, and the payload carries only the stored open
 * token. parse expects a top-level JSON array and keeps the server's order.
 */
package com.galvonex.lightapp;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:获取推荐应用列表
 */

public class RecommendAppListRequest extends BaseRequest<List<PortalModel>> {
    public RecommendAppListRequest(NetworkResponse2.RequestCallback<List<PortalModel>> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/lightapp/RecommendAppList"), requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The base headers are kept, and these two keys are added or replaced.
        Map<String,String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The token is read from AppPrefs when the payload is built, not at construction.
        object.put("token",AppPrefs.getInstance().getOpenToken());
        return object.toString();
    }

    @Override
    protected List<PortalModel> parse(String json) throws JsonParseException2 {
        try {
            List<PortalModel> results = new ArrayList<>();
            // A reply that is not an array throws here and the catch reports it as
            // JsonParseException2. An empty array gives an empty list.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for a non-object element, and PortalModel.parse
                // receives that null.
                results.add(PortalModel.parse(jsonArray.optJSONObject(i)));
            }
            return results;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

    }
}

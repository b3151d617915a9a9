/*
 * Searches apps by a key and returns the matching PortalModel list with a total and an end flag.
 * setParams stores the id, user name and key that getPureJSON sends, so it must run before the
 * request goes out. parse requires a list array and marks each parsed app with portal type 1. It
 * fills total and end with defaults when they are missing or null.
 */
package com.galvonex.lightapp;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 轻应用-应用搜索
 */

public class LightSearchRequest extends BaseRequest<LightSearchRequest.LightSearchResult> {

    private String id;
    private String userName;
    private String key;

    /**
     * @param requestCallback 回调
     */
    public LightSearchRequest(NetworkResponse2.RequestCallback<LightSearchResult> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/lightapp/queryLightByNameOrTag"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // Fields not yet set are null and are left out of the object.
        object.put("mID", id);
        object.put("userName", userName);
        object.put("key", key);
        return object.toString();
    }

    @Override
    protected LightSearchResult parse(String json) throws JsonParseException2 {
        LightSearchResult result = new LightSearchResult();
        try {
            List<PortalModel> results = new ArrayList<>();
            JSONObject jOb = new JSONObject(json);
            // getJSONArray throws when list is missing or null, so such a reply fails as
            // JsonParseException2 rather than giving an empty result.
            JSONArray jArr = jOb.getJSONArray("list");
            // The length is read once. getJSONObject throws on any non-object element, and that
            // fails the whole parse.
            for (int i = 0, len = jArr.length(); i < len; i++) {
                PortalModel app = PortalModel.parse(jArr.getJSONObject(i));
                // Every app from this endpoint gets portal type 1 before it is collected.
                app.setPortalType(1);
                results.add(app);
            }
            result.setApps(results);
            // Checking has together with isNull covers both an absent key and an explicit null, so
            // {"total":null} gives 0. A non-numeric value makes getInt throw.
            if (jOb.has("total") && !jOb.isNull("total")) {
                result.setTotal(jOb.getInt("total"));
            } else {
                result.setTotal(0);
            }
            // end follows the same rule: absent or null means false, and a non-boolean value
            // throws.
            if (jOb.has("end") && !jOb.isNull("end")) {
                result.setEnd(jOb.getBoolean("end"));
            }else{
                result.setEnd(false);
            }
            return result;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

    }

    public void setParams(String id,String userName,String key) {
        this.id = id;
        this.userName = userName;
        this.key = key;
    }



    /**
     * Holds one search response. total and end have setters but no getters here, so only apps can
     * be read back.
     */
    public static class LightSearchResult {
        private List<PortalModel> apps;

        private int total;


        private boolean end;

        public LightSearchResult() {
        }

        public List<PortalModel> getApps() {
            return apps;
        }

        public void setApps(List<PortalModel> apps) {
            this.apps = apps;
        }

        public void setEnd(boolean end) {
            this.end = end;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }
}

/*
 * Downloads the industry tree and flattens it into a list of single-key maps, each holding either
 * a "type" entry or a "name" entry. The request body is a single space, and appkey and signature
 * headers are added. Parse walks each industry and its children in reply order.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryDataRequest extends BaseRequest<ArrayList<Map<String, String>>> {
    public IndustryDataRequest(NetworkResponse2.RequestCallback<ArrayList<Map<String, String>>> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/cust/getIndustryData"), requestCallback);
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
        // A single space is sent as the body instead of a JSON object.
        return " ";
    }

    @Override
    protected ArrayList<Map<String, String>> parse(String rawData) throws JsonParseException2 {
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        // These two maps are created once, and the same instances are added many times, so
        // changing one placeholder or padding entry in the result changes all of them.
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        hashMap.put("type", "temp");
        hashMap2.put("name", "");
        try {
            JSONArray jSONArray = new JSONArray(rawData);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                // Each industry adds a header entry, a placeholder entry and one entry per child
                HashMap hashMap3 = new HashMap();
                hashMap3.put("type", optJSONObject.optString("name"));
                arrayList.add(hashMap3);
                arrayList.add(hashMap);
                JSONArray optJSONArray = optJSONObject.optJSONArray("children");
                for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                    HashMap hashMap4 = new HashMap();
                    // Each child name is joined to its parent with "##"; for example, child
                    // "Banking" under "Finance" becomes "Banking##Finance".
                    hashMap4.put("name", optJSONArray.optJSONObject(i2).optString("name") + "##" + optJSONObject.optString("name"));
                    arrayList.add(hashMap4);
                }
                // Pad with an empty entry so the list size stays even
                if (arrayList.size() % 2 != 0) {
                    // For an industry with three children, the list grows by 1+1+3=5 from an even
                    // size, so one padding map brings the count to 6. With two children it grows
                    // by 4, and no pad is added.
                    arrayList.add(hashMap2);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught, and on a malformed reply the entries built so far are
            // returned.
            e.printStackTrace();
        }
        return arrayList;
    }
}

/*
 * Reads industry id/name pairs from JSON, one per object, with a helper that turns a JSON array
 * into a list of them.
 */
package com.melvenix.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Industry implements Serializable {
    public String id;
    public String name;

    public Industry(JSONObject item) {
        // A null item leaves both fields null.
        if (item == null) {
            return;
        }

        id = item.optString("id");
        name = item.optString("name");
    }

    public static List<Industry> getIndustryBeanList(JSONArray jsonArray) {
        // Returns null for a null or empty array; otherwise each element, even a non-object one,
        // adds one entry.
        List<Industry> nearList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            nearList = new ArrayList<Industry>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Industry n = new Industry(jsonObject);
                if (n != null) {
                    nearList.add(n);
                }
            }
        }
        return nearList;
    }
}

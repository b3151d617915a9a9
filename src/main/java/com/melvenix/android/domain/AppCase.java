/*
 * Turns JSON into AppCase records. The constructor copies five string fields. getAppCases runs the
 * constructor over each array element and keeps only entries whose title was set.
 */
package com.melvenix.android.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCase {

    public String desc;
    public String detailView;
    public String icon;
    public String industry;
    public String title;

    /**
     * A null object leaves every field null. With a non-null object, org.json's optString gives an
     * empty string for absent keys.
     */
    public AppCase(JSONObject cases) {
        if (cases != null) {
            desc = cases.optString("desc");
            detailView = cases.optString("detailView");
            icon = cases.optString("icon");
            industry = cases.optString("industry");
            title = cases.optString("title");
        }
    }

    /**
     * Returns null, not an empty list, when the array is null or empty, so callers must null-check
     * the result. An element that is not a JSON object reaches the constructor as null, leaves
     * title null and is skipped.
     */
    public static List<AppCase> getAppCases(JSONArray apps) {
        List<AppCase> appCases = null;
        if (apps != null && apps.length() > 0) {
            appCases = new ArrayList<AppCase>();
            for (int i = 0; i < apps.length(); i++) {
                AppCase appCase = new AppCase(apps.optJSONObject(i));
                if (appCase != null && appCase.title != null)
                    appCases.add(appCase);
            }
        }
        return appCases;
    }
}

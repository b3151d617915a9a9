/*
 * Maps JSON person entries (id, name, photo URL) into AssignLeader objects, either one at a time
 * through the constructor or as a list through getAssignLeaderList.
 */
package com.melvenix.android.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignLeader {
    public String personId;
    public String personName;
    public String photoUrl;

    public AssignLeader() {
    }

    /**
     * Needs a non-null object. Absent keys become empty strings rather than null.
     */
    public AssignLeader(JSONObject jsonObject) {
        personId = jsonObject.optString("personId");
        personName = jsonObject.optString("personName");
        photoUrl = jsonObject.optString("photoUrl");
    }

    /**
     * Returns null for a null or empty array. Otherwise it keeps every built entry without
     * checking any of its fields.
     */
    public static List<AssignLeader> getAssignLeaderList(JSONArray jsonArray) {
        List<AssignLeader> assignLeaders = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            assignLeaders = new ArrayList<AssignLeader>();
            for (int i = 0; i < jsonArray.length(); i++) {
                AssignLeader assignLeader = new AssignLeader(jsonArray.optJSONObject(i));
                if (assignLeader != null) {
                    assignLeaders.add(assignLeader);
                }
            }
        }
        return assignLeaders;
    }
}

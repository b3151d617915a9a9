/*
 * Reads organization memberships of the current user from a JSON array string kept in user
 * preferences. Each array object becomes one instance carrying orgId, department, jobTitle and
 * orgUserType.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.support.net.BaseResponse;

/**
 * @ClassName: ParttimeJob
 * @Description: The part-time job model.
 */
public class ParttimeJob extends JsonBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String companyName;// Company name
    public String department;// The department
    public String jobTitle;// Job title
    public String orgId;
    public int orgUserType;

    /**
     * We get the information about the part-time job from the login packet.
     *
     * @return List<ParttimeJob>
     */
    public static List<ParttimeJob> getMyParttimeJobsFromJson() {
        // If the stored string is null or is not a valid JSON array, the JSONArray constructor
        // throws and null is returned instead of an empty list, so callers must check for null.
        String array = UserPrefs.getParttimeJobLoginJson();
        try {
            return getParttimejobFromJson(new JSONArray(array));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * array must not be null. An element that is not an object makes getJSONObject throw and is
     * skipped, so the list can be shorter than the array.
     */
    public static List<ParttimeJob> getParttimejobFromJson(JSONArray array) {// Parse the list of part-time jobs
        List<ParttimeJob> list = new ArrayList<ParttimeJob>();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(parse(array.getJSONObject(i)));
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    public static ParttimeJob parse(JSONObject json) {
        ParttimeJob mjob = null;
        try {
            // The object is created before any field is read, so a failing read is swallowed and
            // leaves the object partly filled, with the unread fields at null or 0.
            mjob = new ParttimeJob();
            mjob.orgId = BaseResponse.getString(json, "orgId");
            mjob.department = BaseResponse.getString(json, "department");
            mjob.jobTitle = BaseResponse.getString(json, "jobTitle");
            mjob.orgUserType = BaseResponse.getInt(json, "orgUserType");
        } catch (Exception e) {
        }
        return mjob;
    }
}

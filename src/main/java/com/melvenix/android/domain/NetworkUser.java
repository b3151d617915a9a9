/*
 * Parses network member entries from JSON arrays into serializable records of name, photo, id,
 * phone, status, hitcount and reason.
 */
package com.melvenix.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkUser implements Serializable {


    private static final long serialVersionUID = -2318854295203330369L;

    public String name;
    public String photoUrl;
    public String userId;
    public String phone;
    public String unstatus;

    public int hitcount;
    public String rreason;// 拒绝原因
    public NetworkUser() {
    }

    public NetworkUser(JSONObject json) {
        // A null object leaves every field null or 0, which getUsers uses to filter out elements
        // that are not objects.
        if (json != null) {
            name = json.optString("name");
            // The JSON keys are lowercase photourl and userid, unlike the field names.
            photoUrl = json.optString("photourl");
            userId = json.optString("userid");
            phone = json.optString("phone");
            unstatus = json.optString("unstatus");
            hitcount = json.optInt("hitcount");
            rreason = json.optString("rreason");
        }
    }

    public static List<NetworkUser> getUsers(JSONArray usersJsonArray) {
        // Returns null for a null or empty array rather than an empty list; CompanyNetwork relies
        // on this, leaving users and managers null in that case.
        if (usersJsonArray != null && usersJsonArray.length() > 0) {
            List<NetworkUser> users = new ArrayList<NetworkUser>();
            for (int i = 0; i < usersJsonArray.length(); i++) {
                JSONObject userJson = usersJsonArray.optJSONObject(i);
                NetworkUser user = new NetworkUser(userJson);
                if (user != null && user.userId != null) {
                    users.add(user);
                }
            }
            return users;
        }
        return null;
    }

}

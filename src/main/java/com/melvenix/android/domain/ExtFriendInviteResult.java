/*
 * Builds friend-invite results from JSON: the constructor reads one object's success flag,
 * account, error message, ext id and an optional nested "person" object, and the static helper
 * applies it to every element of an array.
 */
package com.melvenix.android.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dornemex.eas.eclite.model.ContactPerson;

public class ExtFriendInviteResult {
    public boolean success;
    public String account;
    public String errorMsg;
    public String extId;
    public ContactPerson personInfo;

    /**
     * 数据解析
     */
    public ExtFriendInviteResult(JSONObject object) {
        // With a null object every field keeps its default: success false, the strings and
        // personInfo null.
        if (object == null) {
            return;
        }

        // The opt getters do not throw on missing keys: a missing boolean gives false and a
        // missing string gives an empty string.
        success = object.optBoolean("success");
        account = object.optString("account");
        errorMsg = object.optString("errorMsg");
        extId = object.optString("extId");

        JSONObject personObj = object.optJSONObject("person");
        if (personObj != null) {
            personInfo = new ContactPerson(personObj);
        } else {
            personInfo = null;
        }
    }

    public static List<ExtFriendInviteResult> getExtFriendInviteResults(JSONArray array) {
        // A null or empty array gives null, not an empty list, so callers must check for null.
        List<ExtFriendInviteResult> nearList = null;
        if (array != null && array.length() > 0) {
            nearList = new ArrayList<ExtFriendInviteResult>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.optJSONObject(i);
                // Entries that are not JSON objects still add an instance with default fields, so
                // the list always has one entry per array element.
                ExtFriendInviteResult n = new ExtFriendInviteResult(app);
                if (n != null) {
                    nearList.add(n);
                }
            }
        }
        return nearList;
    }
}

/*
 * Decodes the "data" array into ContactPerson objects in users, one per object element, in array
 * order.
 */
package com.dornemex.eas.eclite.message.openserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.model.ContactPerson;

public class UserListResponse extends BaseResponse {

    public List<ContactPerson> users;

    @Override
    protected void decodeBody(JSONObject json)
            throws Exception {
        JSONArray array = json.optJSONArray("data");

        // users stays null when "data" is missing or not an array and becomes empty for [];
        // non-object elements are skipped, so [{...}, "x"] yields one user.
        if (array != null) {
            this.users = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    ContactPerson perosn = new ContactPerson(item);
                    this.users.add(perosn);
                }
            }
        }
    }
}

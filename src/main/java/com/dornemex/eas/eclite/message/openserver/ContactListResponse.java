/*
 * Decodes a response whose "data" array holds contact objects, turning each object element into a
 * ContactPerson in contacts.
 */
package com.dornemex.eas.eclite.message.openserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.model.ContactPerson;

public class ContactListResponse extends BaseResponse {
    public List<ContactPerson> contacts;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        // contacts stays null when "data" is missing or not an array, but becomes an empty list
        // for "data": []; elements that are not objects are skipped, so [{...}, 5] yields one
        // contact.
        if (array != null) {
            this.contacts = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    this.contacts.add(new ContactPerson(item));
                }
            }
        }
    }
}

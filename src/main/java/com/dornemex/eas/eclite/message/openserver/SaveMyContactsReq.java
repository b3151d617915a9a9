/*
 * Builds a signed request that uploads the user's contacts. Each LoginContact is turned into JSON
 * through its toJson method and collected into the contact array, which is sent along with the
 * token.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.galvonex.account.login.LoginContact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存全部联系人request
 */
public class SaveMyContactsReq extends SignedRequest {

    public String token;
    public List<LoginContact> contactList;
    /**
     * Rebuilt on every getJsonBody call, so after building it holds exactly the array that was put
     * into the body.
     */
    public JSONArray contactArray;

    public SaveMyContactsReq() {
        super();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", token);
        contactArray = new JSONArray();
        // A null or empty list still yields "contact": [], so the key is always present.
        if (contactList != null && !contactList.isEmpty()) {
            for (LoginContact contact : contactList) {
                contactArray.put(contact.toJson());
            }
        }
        json.put("contact", contactArray);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/savemycontacts");
    }
}

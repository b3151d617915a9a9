/*
 * Signed request that deletes an external contact by posting the stored open token and the contact
 * id to delextcontact.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 删除外部联系人
 * 
 *
 */

public class DeleteExtContactRequest extends SignedRequest {

    public String extContactId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        // The token is read from AppPrefs when the body is built, not when the request is created,
        // so it reflects the latest stored value.
        object.put("token", AppPrefs.getInstance().getOpenToken());
        object.put("extcontactid", extContactId);
        return object;
    }

    @Override
    public void init() {
        // Sets only type and path, with no setMode call.
        setTypeAndPath(3, "openaccess/extcontact/delextcontact");
    }
}

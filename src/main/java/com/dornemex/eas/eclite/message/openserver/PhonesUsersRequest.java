/*
 * Builds a signed request to openaccess/extcontact/getyzjusersbyphones that sends the phones
 * string along with the open token, which is read from AppPrefs when the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class PhonesUsersRequest extends SignedRequest {
    public String phones;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("phones", phones);
        jo.put("token", AppPrefs.getInstance().getOpenToken());
        return jo;
    }

    @Override
    public void init() {
        // Unlike most requests here, init calls only setTypeAndPath and never setMode.
        setTypeAndPath(3, "openaccess/extcontact/getyzjusersbyphones");
    }
}

/*
 * Posts to "openaccess/newrest/getNetworkInfoMcMobile" a body that carries only the open token
 * read from AppPrefs at build time; there are no other inputs to set.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class NetworkInfoRequest extends SignedRequest {

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject object = new JSONObject();

        object.put("token", AppPrefs.getInstance().getOpenToken());

        return object;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/getNetworkInfoMcMobile");
    }
}

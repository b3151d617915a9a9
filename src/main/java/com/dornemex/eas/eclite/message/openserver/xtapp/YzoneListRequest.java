/*
 * Signed request to openaccess/yzone/list that takes no parameters and sends an empty JSON object
 * as its body.
 */
package com.dornemex.eas.eclite.message.openserver.xtapp;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class YzoneListRequest extends SignedRequest {
    public YzoneListRequest() {
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        return new JSONObject();
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/yzone/list");
    }
}

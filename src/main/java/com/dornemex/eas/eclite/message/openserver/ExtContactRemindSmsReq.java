/*
 * Builds a signed request that triggers an SMS reminder to one external contact, sending its id as
 * extcontactid with the open token from AppPrefs, which is read each time the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 外部联系人短信通知Req
 */
public class ExtContactRemindSmsReq extends SignedRequest {

    public String extContactId;

    public ExtContactRemindSmsReq() {
        super();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("extcontactid", extContactId);
        json.put("token", AppPrefs.getInstance().getOpenToken());
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/extcontact/remindsms");
    }

}

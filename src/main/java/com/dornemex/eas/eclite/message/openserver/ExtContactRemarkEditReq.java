/*
 * Builds a signed request that edits the remark on an external contact: name, company name and job
 * title are nested in a remark object, which is sent with the stored open token and the contact
 * id.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 *
 * 往来单位编辑
 */
public class ExtContactRemarkEditReq extends SignedRequest {
    public String name;
    public String companyName;
    public String jobTitle;
    public String extContactId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();

        JSONObject remakMarJson = new JSONObject();
        remakMarJson.put("name", name);
        remakMarJson.put("companyName", companyName);
        remakMarJson.put("jobTitle", jobTitle);

        // The token is read from AppPrefs each time getJsonBody runs, not when the fields are set.
        json.put("token", AppPrefs.getInstance().getOpenToken());
        // The server key is the lower-case extcontactid, not the field's camel-case name.
        json.put("extcontactid", extContactId);
        json.put("remark", remakMarJson);

        return json;
    }

    @Override
    public void init() {
        // No setMode call is made here, so the mode stays at whatever the base class sets.
        setTypeAndPath(3, "openaccess/extcontact/remarkedit");
    }
}

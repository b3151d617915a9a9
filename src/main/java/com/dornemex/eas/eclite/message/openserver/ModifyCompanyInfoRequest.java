/*
 * Sends the stored open token, the eid field and a nested "info" object holding only the new name
 * to "openaccess/newrest/modifyCompanyInfo".
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class ModifyCompanyInfoRequest extends SignedRequest {

    public String name;
    public String eid;

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject body = new JSONObject();

        body.put("token", AppPrefs.getInstance().getOpenToken());
        // eid comes from the public field, so the caller must set it; it is not read from
        // CurrentUser.
        body.put("eid", this.eid);

        JSONObject info = new JSONObject();
        info.put("name", this.name);
        body.put("info", info);

        return body;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/modifyCompanyInfo");
    }
}

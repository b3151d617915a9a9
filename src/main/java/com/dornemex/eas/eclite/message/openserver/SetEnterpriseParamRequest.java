/*
 * Sends three enterprise settings with the stored token to
 * "openaccess/newrest/setEnterpriseParam".
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class SetEnterpriseParamRequest extends SignedRequest {

    /**
     * Kept as Strings and sent as JSON strings, not booleans, so the caller chooses the exact
     * text.
     */
    public String allowApplyJoin;
    public String allowMemberInvite;
    public String allowMemberCountSetting;

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject body = new JSONObject();
        body.put("token", AppPrefs.getInstance().getOpenToken());
        body.put("allowApplyJoin", this.allowApplyJoin);
        body.put("allowMemberInvite", this.allowMemberInvite);
        // The field allowMemberCountSetting goes out under the key "allowMemberCount".
        body.put("allowMemberCount", this.allowMemberCountSetting);
        return body;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/setEnterpriseParam");
    }
}

/*
 * Signed request to join a company network. The body pairs the current user's id with networkid,
 * type and msg, and is posted to applyJoinNetwork with mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 申请加入公司
 */
public class JoinNetworkApplyRequest extends SignedRequest {
    public String networkid;
    public String type;
    public String msg;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        // Read when the body is built, so CurrentUser.get() must return a user at that point.
        object.put("userid", CurrentUser.get().getUserId());
        object.put("networkid", networkid);
        object.put("type", type);
        object.put("msg", msg);
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/applyJoinNetwork");
    }

}

/*
 * Builds a signed request that sends a reminder about a network join request. The body combines
 * the current user's id, read from CurrentUser each time the body is built, with the networkid
 * field.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 加入网络申请提醒Req
 */
public class JoinRequestRemindReq extends SignedRequest {

    public String networkid;

    public JoinRequestRemindReq() {
        super();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("userid", CurrentUser.get().getUserId());
        json.put("networkid", networkid);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/joinRequestRemind");
    }

}

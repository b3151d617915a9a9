/*
 * Builds a plain BaseRequest that sends a user's name to the administrators of an eid. eid, type
 * and userName are private and are filled through their setters before the body is built; no
 * params are sent.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 向管理员推送自己的真实姓名Req
 */
public class SendAdminMessageReq extends BaseRequest {

    private String eid;
    private String type;
    private String userName;

    public SendAdminMessageReq() {
        super();
    }

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // A setter left uncalled leaves its field null, and org.json put then leaves that key out
        // of the body.
        json.put("eid", eid);
        json.put("type", type);
        json.put("userName", userName);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/sendAdminMessage");
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

/*
 * Builds a signed request that sets a person's job title, sending the caller-supplied token,
 * personId and jobTitle to the setJobTitleByManage path.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 设置职位
 */
public class SetJobTitleReq extends SignedRequest {

    public String token;
    public String personId;
    public String jobTitle;

    public SetJobTitleReq() {
        super();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // The token comes from the caller, not from AppPrefs, and org.json drops it from the body
        // when it is null.
        json.put("token", token);
        json.put("personId", personId);
        json.put("jobTitle", jobTitle);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/setJobTitleByManage");
    }
}

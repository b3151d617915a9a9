package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 加入体验团队: asks the server to add the user to its demo company.
 */
public class ExperienceRequest extends SignedRequest {
    public String userId;
    public String userName;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("userid", userId);
        object.put("userName", userName);
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/joinExperienceNetwork");
    }

}

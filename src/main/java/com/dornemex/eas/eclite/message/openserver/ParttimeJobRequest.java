/*
 * Builds a signed request that gives a person a part-time job title in an org. Unset fields are
 * left out, because org.json drops keys whose value is null.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.SignedRequest;

/**
 * 设置用户兼职
 */
public class ParttimeJobRequest extends SignedRequest {
    public String orgId;
    public String jobTitle;
    public String personId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();

        object.put("orgId", orgId);
        object.put("jobTitle", jobTitle);
        object.put("personId", personId);

        return object;
    }

    @Override
    public void init() {
        this.setMode(2);

        this.setTypeAndPath(3, "openaccess/newrest/setParttimeJob");
    }
}

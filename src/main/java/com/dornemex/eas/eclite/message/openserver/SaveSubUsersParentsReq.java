/*
 * Builds a signed request that stores the default parent id for a sub-user's personId, sending the
 * parent type under the shorter key ptype.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 保存子用户的默认家长ID
 */
public class SaveSubUsersParentsReq extends SignedRequest {

    public String defaultParentId;
    public String personId;
    /**
     * As an int it defaults to 0 and is always sent, unlike the string fields, which org.json
     * drops when they are null.
     */
    public int parentType;

    public SaveSubUsersParentsReq() {
        super();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("defaultParentId", defaultParentId);
        json.put("ptype", parentType);
        json.put("personId", personId);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3,
                "openaccess/newrest/saveSubUsersDefaultParents");
    }
}

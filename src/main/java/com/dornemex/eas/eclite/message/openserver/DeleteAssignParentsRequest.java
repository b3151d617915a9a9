/*
 * Signed request that posts assignParentIds and personId as a JSON body to deleteAssignParents,
 * using mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 移除指定家长
 */
public class DeleteAssignParentsRequest extends SignedRequest {
    /**
     * Sent as a single string as-is; nothing here splits or checks it, so the caller must supply
     * it in the form the server expects.
     */
    public String assignParentIds;
    public String personId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("assignParentIds", assignParentIds);
        object.put("personId", personId);
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/deleteAssignParents");
    }

}

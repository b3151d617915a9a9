/*
 * Builds a signed request to openaccess/org/getOrgs that joins the ids given to setOrgIds into one
 * comma-separated orgIds string.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * 根据orgId列表寻找公司名称
 */
public class OrgListRequest extends SignedRequest {
    private List<String> orgIds;

    @Override
    public JSONObject getJsonBody() throws Exception {

        JSONObject jsonObject = new JSONObject();
        StringBuilder sb = new StringBuilder();
        // setOrgIds must have been called with a list first. The loop puts a comma after every id,
        // so [a, b] gives "a,b,".
        for (String orgId : orgIds) {
            sb.append(orgId);
            sb.append(",");
        }
        // The trailing comma is cut only when its index is above 0, so "a,b," becomes "a,b", while
        // an empty list yields an empty string.
        if (sb.lastIndexOf(",") > 0 && sb.lastIndexOf(",") == sb.length() - 1) {
            sb.setLength(sb.length() - 1);
        }
        jsonObject.put("orgIds", sb.toString());

        return jsonObject;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/org/getOrgs");
    }

    public void setOrgIds(List<String> orgIds) {
        this.orgIds = orgIds;
    }
}

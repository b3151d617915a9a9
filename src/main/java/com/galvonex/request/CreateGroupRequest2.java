/*
 * Asks the server to create a group for an organisation and returns the new group's id as a
 * String. The caller fills orgId, orgName and the admin person id array through setters before
 * sending, and getPureJSON puts those three into the body. Unlike the parsers that return null,
 * this one turns a reply that is not valid JSON into JsonParseException2.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupRequest2 extends BaseRequest<String> {
    private String orgId;
    private String orgName;
    private String oId;
    private JSONArray adminPersonIds;

    public CreateGroupRequest2(NetworkResponse2.RequestCallback<String> requestCallback) {
        super(UrlHelper.buildUrl("openapi/client/v1/msgassist/dept/createGroup.json"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("orgId", this.orgId);
        object.put("orgName", this.orgName);
        // The JSONArray is nested as a real JSON array, not as a string; a null array drops the
        // key.
        object.put("adminPersonIds", this.adminPersonIds);
        return object.toString();
    }

    @Override
    protected String parse(String se) throws JsonParseException2 {
        String result = null;
        try {
            JSONObject object = new JSONObject(se);
            // optString returns an empty string, not null, when "groupId" is missing, so a valid
            // reply without an id reaches the caller as "".
            result = object.optString("groupId");
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return result;
    }

    public void setAdminPersonIds(JSONArray adminPersonIds) {
        this.adminPersonIds = adminPersonIds;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }
}

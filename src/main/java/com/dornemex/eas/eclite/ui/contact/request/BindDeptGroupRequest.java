/*
 * Posts a group id with an organization id and name to the bind endpoint; the setters fill the
 * fields that getPureJSON turns into the body, and the reply carries no result.
 */
package com.dornemex.eas.eclite.ui.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeptGroupRequest extends BaseRequest<Void> {
    private String groupId;
    private String orgId;
    private String orgName;

    public BindDeptGroupRequest(NetworkResponse2.RequestCallback<Void> callback) {

        super(UrlHelper.getDefaultUrl("openapi/client/v1/msgassist/dept/bindDeptGroup.json"), callback);
    }

    /**
     * Fields are read only when the body is built, so the setters must be called first; an unset
     * field is left out, because JSONObject.put with a null value removes the key.
     */
    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupId", groupId);
        jsonObject.put("orgId", orgId);
        jsonObject.put("orgName", orgName);
        return jsonObject.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

}

/*
 * Asks the server to delete the group belonging to an organisation, sending only orgId in the JSON
 * body. setOrgId must run before the request is sent, since a null id leaves the body as {}. parse
 * ignores the reply and returns null as the Void result.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupRequest extends BaseRequest<Void> {
    private String orgId;

    public DeleteGroupRequest(NetworkResponse2.RequestCallback<Void> requestCallback) {
        super(UrlHelper.buildUrl("openapi/client/v1/msgassist/dept/deleteGroup.json"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("orgId", this.orgId);
        return object.toString();
    }

    @Override
    protected Void parse(String se) throws JsonParseException2 {
        return null;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}

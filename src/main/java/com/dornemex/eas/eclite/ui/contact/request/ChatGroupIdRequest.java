/*
 * Asks the server for the group id linked to an organization: setOrgId fills the single field that
 * getPureJSON sends, and parse takes groupId from the reply.
 */
package com.dornemex.eas.eclite.ui.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupIdRequest extends BaseRequest<String> {
    private String orgId;

    public ChatGroupIdRequest(NetworkResponse2.RequestCallback<String> callback) {

        super(UrlHelper.getDefaultUrl("openapi/client/v1/msgassist/dept/directGetGroupId.json"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orgId", orgId);
        return jsonObject.toString();
    }

    @Override
    protected String parse(String response) throws JsonParseException2 {
        try {
            JSONObject json = new JSONObject(response);
            if (json != null) {
                return json.optString("groupId");
            }
            return null;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

}

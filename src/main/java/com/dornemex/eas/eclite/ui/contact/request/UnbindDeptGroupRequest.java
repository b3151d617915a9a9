/*
 * Sends a group id to the unbind endpoint; setGroupId must be called before the body is built, and
 * the reply carries no result.
 */
package com.dornemex.eas.eclite.ui.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindDeptGroupRequest extends BaseRequest<Void> {
    private String groupId;

    public UnbindDeptGroupRequest(NetworkResponse2.RequestCallback<Void> callback) {

        super(UrlHelper.getDefaultUrl("openapi/client/v1/msgassist/dept/unbindDeptGroup.json"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // If groupId was never set, JSONObject.put with a null value leaves the key out and the
        // body is {}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupId", groupId);
        return jsonObject.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}

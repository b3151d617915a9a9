/*
 * Dissolves a chat group by posting its groupId to the conversation endpoint, then reports
 * completion without reading the reply. setParam supplies the id and must be called first, because
 * getPureJSON reads the field only when it builds the body. With no id, the body is an empty JSON
 * object.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class DissolveGroupRequest extends BaseRequest<Void> {
    private String groupId;

    public DissolveGroupRequest(NetworkResponse2.RequestCallback<Void> requestCallback) {
        super(UrlHelper.buildUrl("/xuntong/ecLite/convers/dissolveGroup"), requestCallback);
    }


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("groupId", this.groupId);
        return object.toString();
    }


    @Override
    protected Void parse(String se) throws JsonParseException2 {
        return null;
    }

    public void setParam(String groupId) {
        this.groupId = groupId;
    }
}

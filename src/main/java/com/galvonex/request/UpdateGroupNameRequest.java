package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改群名称
 */
public class UpdateGroupNameRequest extends BaseRequest<UpdateGroupNameRequest.UpdateGroupNameResult> {

    private String groupId;
    private String groupName;

    public UpdateGroupNameRequest(RequestCallback<UpdateGroupNameResult> callback) {
        super(UrlHelper.getUrl("xuntong/ecLite/convers/v2/updateGroupName.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("groupId", groupId);
        root.put("groupName", groupName);
        return root.toString();
    }

    @Override
    protected UpdateGroupNameResult parse(String result) throws JsonParseException2 {
        // The reply is ignored; the caller keeps the name it sent.
        return new UpdateGroupNameResult();
    }

    public void setParam(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public class UpdateGroupNameResult {

    }
}

/*
 * Requests share information for an inner group QR code through ApiRequest. The group id set
 * beforehand goes out as the single groupId parameter, and the URL comes from UrlHelper for the
 * share-info path. The response text is parsed into a GroupShareInfo.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.model.GroupShareInfo;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupShareInfoRequest extends ApiRequest<GroupShareInfo> {
    private String groupId;

    public GroupShareInfoRequest(NetworkResponse2.RequestCallback<GroupShareInfo> requestCallback) {
        super(0, requestCallback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> headParams = new HashMap<>();
        // If setGroupId was never called, the map holds groupId with a null value.
        headParams.put("groupId", this.groupId);
        return headParams;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    protected String initUrl() {
        return UrlHelper.getNormalUrl("openapi/client/v1/invite/c/innerGroupQrcode/shareInfo");
    }

    @Override
    protected GroupShareInfo parse(String respDate) throws JsonParseException2 {
        try {
            // Malformed text raises JSONException, which is wrapped in JsonParseException2, the
            // only exception parse declares.
            return new GroupShareInfo(new JSONObject(respDate));
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}

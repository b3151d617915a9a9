/*
 * Sets one status key on a group. setParams stores the group id, key and int value, and getParams
 * sends them as form parameters to the setGroupStatus URL that initUrl builds. parse then reads
 * groupId and status from the JSON reply into a GroupStatus.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetGroupStatusRequest extends ApiRequest<SetGroupStatusRequest.GroupStatus> {

    public static final String BANNED = "banned";

    public SetGroupStatusRequest(NetworkResponse2.RequestCallback<GroupStatus> callback) {
        super(1, callback);
    }

    /**
     * GroupStatus is a non-static inner class, so each instance belongs to a request. parse
     * creates it through the enclosing request.
     */
    public class GroupStatus {
        public String groupId;
        public int status;
    }

    @Override
    protected GroupStatus parse(String response) throws JsonParseException2 {
        JSONObject data;
        GroupStatus result = new GroupStatus();
        try {
            data = new JSONObject(response);
            if (data != null) {
                // Missing keys do not fail: optString gives "" and optInt gives 0. Only a reply
                // that is not a JSON object raises JsonParseException2.
                result.groupId = data.optString("groupId");
                result.status = data.optInt("status");
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return result;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("key", key);
        // The value is sent as a decimal string, e.g. 1 becomes "1".
        params.put("value", String.valueOf(value));
        return params;
    }

    private String groupId;
    private String key;
    private int value;

    public void setParams(String groupId, String key, int value) {
        this.groupId = groupId;
        this.key = key;
        this.value = value;
    }

    @Override
    protected String initUrl() {
        return UrlHelper.getBaseUrl("xuntong/ecLite/convers/setGroupStatus");
    }

}

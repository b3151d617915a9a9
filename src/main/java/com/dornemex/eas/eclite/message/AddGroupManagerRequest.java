/*
 * Builds the request that adds managers to a group chat. Callers fill managerIds and optionally
 * groupId; the base request then calls init for the endpoint type and path and getJsonBody for the
 * payload. getParams returns null, so nothing travels as query parameters.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGroupManagerRequest extends BaseRequest {

    public List<String> managerIds;
    public String groupId;

    public AddGroupManagerRequest() {
        // Starts empty, so a request sent without ids still carries an empty JSON array rather
        // than failing.
        this.managerIds = new LinkedList<>();
        setMode(2);
    }

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        // The id list is sent under the singular key "managerId". groupId is left out entirely
        // when it is null or empty.
        map.put("managerId", new JSONArray(managerIds));
        if (!TextUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }
        return new JSONObject(map);
    }

    @Override
    public void init() {
        setTypeAndPath(1, "ecLite/convers/addManager");
    }

}

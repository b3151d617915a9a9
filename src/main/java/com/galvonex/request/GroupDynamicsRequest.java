/*
 * Asks for a group's dynamics after a given time and turns the reply into DynamicMessage objects.
 * setParam stores the group id and lastTime that getPureJSON sends. parse returns a result whose
 * dynamics list is never null. The list is empty when the reply is empty, lacks "list", or is not
 * valid JSON.
 */
package com.galvonex.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class GroupDynamicsRequest extends BaseRequest<GroupDynamicsRequest.GroupDynamicsResult> {
    private String groupId;
    private long lastTime;

    public GroupDynamicsRequest(RequestCallback<GroupDynamicsResult> callBack) {
        super(UrlHelper.getUrl("openapi/client/v1/groupassist/banner/outer/groupDynamics"), callBack);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("groupId", groupId);
        object.put("lastTime", lastTime);

        return object.toString();
    }

    @Override
    protected GroupDynamicsResult parse(String result) throws JsonParseException2 {
        GroupDynamicsResult rsl = new GroupDynamicsResult();
        // The list is created before any check, so each return path hands back a non-null list.
        rsl.dynamics = new ArrayList<>();

        // A null or empty reply returns the empty result without trying to parse it.
        if (TextUtils.isEmpty(result)) {
            return rsl;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray array = jsonObject.optJSONArray("list");
            // optJSONArray returns null when "list" is absent, and the empty list is returned
            // then.
            if (array == null) {
                return rsl;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject innerObject = array.optJSONObject(i);
                DynamicMessage msg = new DynamicMessage();
                msg.setDynamicType(innerObject.optString("dynamicType"));
                msg.setPersonId(innerObject.optString("personId"));
                msg.setCreateTime(innerObject.optString("createTime"));
                msg.setDeleted(innerObject.optBoolean("deleted"));
                msg.setSourceId(innerObject.optString("sourceId"));
                // params is copied as its JSON text only when it is an object; when it is absent
                // or not an object, setParams is not called.
                if (innerObject.optJSONObject("params") != null) {
                    msg.setParams(innerObject.optJSONObject("params").toString());
                }
                // parseParam runs after setParams, so it sees any copied text; it is called for
                // every message, with or without params.
                msg.parseParam();

                rsl.dynamics.add(msg);
            }
        } catch (JSONException e) {
            // Only JSONException is caught; it is printed and the result built so far is returned,
            // which for bad reply text is the empty list.
            e.printStackTrace();
        }

        return rsl;
    }

    public void setParam(String groupId, long lastTime) {
        this.groupId = groupId;
        this.lastTime = lastTime;
    }

    public class GroupDynamicsResult {
        public List<DynamicMessage> dynamics;
    }
}

/*
 * Lists the group ids filed under one classify id, optionally limited by an update time. setParam
 * supplies both values before sending. parse builds two parallel lists, AppClassify entries and
 * their group ids, and copies the requested classify id into the result.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.domain.AppClassify;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupClassifyListRequest extends BaseRequest<GroupClassifyListRequest.GroupClassifyListResult> {

    private String classifyId;
    private long updateTime;

    public GroupClassifyListRequest(NetworkResponse2.RequestCallback<GroupClassifyListResult> requestCallback) {
        super(UrlHelper.getUrl("openapi/client/v1/groupassist/classify/listGroupByClassify"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("classifyId", classifyId);
        // Zero means no time was given, so the key is left out; any nonzero value is sent
        // unchanged.
        if (updateTime != 0) {
            jo.put("updateTime", updateTime);
        }
        return jo.toString();
    }

    @Override
    protected GroupClassifyListResult parse(String result) throws JsonParseException2 {
        GroupClassifyListResult glrc = new GroupClassifyListResult();
        glrc.groups = new ArrayList<>();
        // The classify id comes from the request field rather than the reply, so the result always
        // names the classify id that was asked for.
        glrc.classifyId = classifyId;
        glrc.groupIds = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(result);
            JSONArray ja = jo.optJSONArray("list");
            // A missing "list" array makes ja null; the result then stays empty.
            for (int i = 0; ja != null && i < ja.length(); i++) {
                AppClassify appClassify = new AppClassify();
                appClassify.id = classifyId;
                // groupId is "" when the key is absent. Both lists gain one entry per element in
                // the same order, so index i refers to the same group in groups and groupIds.
                appClassify.groupId = ja.optJSONObject(i).optString("groupId");
                glrc.groupIds.add(appClassify.groupId);
                glrc.groups.add(appClassify);
            }
        } catch (JSONException e) {
            // Only JSONException is caught. A malformed reply is printed, the entries parsed so
            // far are returned, and no JsonParseException2 is raised.
            e.printStackTrace();
        }
        return glrc;
    }

    public void setParam(String classifyId, long updateTime) {
        this.classifyId = classifyId;
        this.updateTime = updateTime;
    }

    public class GroupClassifyListResult {
        public List<AppClassify> groups;
        public List<String> groupIds;
        public String classifyId;
    }
}

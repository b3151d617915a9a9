/*
 * Looks up a department's group id and admin ids from the department's orgId. setOrgId must be
 * called before getPureJSON, which sends orgId as the only key. parse builds a GroupAdmins from
 * the reply object, reading "groupId" and, when present and non-empty, the "adminIds" array.
 * Invalid JSON reaches the caller as JsonParseException2.
 */
package com.galvonex.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.domain.GroupAdmins;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * 根据部门的orgId获取部门群groupId和管理员ID
 */
public class GroupIdByDeptRequest extends BaseRequest<GroupAdmins> {
    private String orgId;

    public GroupIdByDeptRequest(RequestCallback<GroupAdmins> callBack) {
        super(UrlHelper.getUrl("openapi/client/v1/msgassist/dept/getGroupId.json"), callBack);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("orgId", orgId);
        return object.toString();
    }

    @Override
    protected GroupAdmins parse(String result) throws JsonParseException2 {
        GroupAdmins rst = null;
        try {
            JSONObject o = new JSONObject(result);
            if (null != o) {
                rst = new GroupAdmins();
                // optString returns "" when "groupId" is absent, so the group id set here is never
                // null.
                rst.setGroupId(o.optString("groupId").toString());
                JSONArray adminIds = o.optJSONArray("adminIds");
                // When adminIds is missing or empty, setAdminIds is not called, and the
                // GroupAdmins keeps whatever default it has for that list.
                if (null != adminIds && adminIds.length() > 0) {
                    List<String> admins = new ArrayList<String>();
                    for (int i = 0; i < adminIds.length(); i++) {
                        // Each element is converted with toString, so a numeric id such as 1001
                        // becomes the string "1001".
                        admins.add(adminIds.opt(i).toString());
                    }
                    rst.setAdminIds(admins);
                }
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return rst;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}

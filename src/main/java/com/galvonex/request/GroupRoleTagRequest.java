/*
 * Fetches role tags for a group. setGroupId and setAppId fill two body fields, "eid" is taken from
 * CurrentUser's open_eid when the body is built, and the fixed appkey and signature headers are
 * added. The reply is a bare JSON array, and each object element becomes an AppRole.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.AppRole;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 根据群组ID获取群角色信息
 */

public class GroupRoleTagRequest extends BaseRequest<List<AppRole>> {
    private String groupId;
    private String appId;
    public GroupRoleTagRequest(RequestCallback<List<AppRole>> requestCallback ) {
        super(UrlHelper.getUrl("openaccess/roletag/getRoleByGroupIdForMobile"),requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Read each time getPureJSON runs, so the body reflects CurrentUser at that moment, not
        // when the request was created.
        json.put("eid", CurrentUser.get().open_eid);
        json.put("groupId", groupId);
        json.put("appId", appId);
        return json.toString();
    }

    @Override
    protected List<AppRole> parse(String json) throws JsonParseException2 {
        try {
            // Stays null for an empty reply or an empty array instead of becoming an empty list;
            // e.g. "[]" returns null, while a one-object array returns a one-element list.
            List<AppRole> roleList = null;
            if (!StringUtils.isEmpty(json)) {
                // The reply must be a top-level array; an object here throws and is wrapped as
                // JsonParseException2.
                JSONArray tmpArr = new JSONArray(json);
                if (tmpArr != null && tmpArr.length() > 0) {
                    roleList = new ArrayList<AppRole>();
                    JSONObject tmpObj = null;
                    for (int i = 0, size = tmpArr.length(); i < size; i++) {
                        tmpObj = tmpArr.optJSONObject(i);
                        // Elements that are not objects are skipped, so the list can be shorter
                        // than the array.
                        if (tmpObj != null) {

                            AppRole role = new AppRole(tmpObj);
                            if (role != null) {
                                roleList.add(role);
                            }

                        }
                    }

                }
            }
            return roleList;
        } catch (Exception e) {
            // Failures in the AppRole constructor are wrapped as well, so one bad element fails
            // the whole list.
            throw new JsonParseException2(e);
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAppId() {
        return appId;
    }

}

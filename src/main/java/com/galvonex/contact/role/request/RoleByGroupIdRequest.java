/*
 * Fetches the roles under one department (group). It sends eid, appId and groupId as a JSON body
 * with signing headers to the mobile role-by-group endpoint, and each object in the array reply
 * becomes a ContactRole. The fields are read only when getPureJSON builds the body, so set them
 * through the setters first.
 */
package com.galvonex.contact.role.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.ContactRole;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据部门id获取岗位
 */
public class RoleByGroupIdRequest extends BaseRequest<List<ContactRole>> {
    private String eid;
    private String appId;
    private String groupId;

    public RoleByGroupIdRequest(NetworkResponse2.RequestCallback<List<ContactRole>> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/roletag/getRoleByGroupIdForMobile"), requestCallback);
    }

    /**
     * Writes the same fixed appkey and EnvConfig signature as the sibling role-tag requests into
     * the map returned by the base class.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Unset fields are left out of the JSON rather than sent as null, because put with a null
        // value removes the key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eid", eid);
        jsonObject.put("appId", appId);
        jsonObject.put("groupId", groupId);
        return jsonObject.toString();
    }

    @Override
    protected List<ContactRole> parse(String s) throws JsonParseException2 {
        try {
            JSONArray array = new JSONArray(s);
            List<ContactRole> mData = null;
            if (array != null && array.length() > 0) {
                mData = new ArrayList<ContactRole>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    ContactRole contactRole = new ContactRole(item);
                    if (contactRole != null) {
                        mData.add(contactRole);
                    }
                }
            }
            return mData;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}

/*
 * Looks up roles from a roleIds string, which is passed through unchanged, and parses the JSON
 * array reply into AppRole objects. The enterprise id is not set by the caller but taken from
 * CurrentUser when the body is built, so the current user must already be loaded at that point.
 */
package com.galvonex.contact.role.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.AppRole;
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
 * 根据岗位ids 获取岗位
 */
public class RoleByRoleIdsRequest extends BaseRequest<List<AppRole>> {
    private String roleIds;

    public RoleByRoleIdsRequest(NetworkResponse2.RequestCallback<List<AppRole>> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/roletag/getRoleByRoleIds"), requestCallback);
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
        JSONObject jsonObject = new JSONObject();
        // Read at build time, so the body carries whichever user is current when the request
        // executes, not when it was constructed.
        jsonObject.put("eid", CurrentUser.get().open_eid);
        jsonObject.put("roleIds", roleIds);
        return jsonObject.toString();
    }

    @Override
    protected List<AppRole> parse(String s) throws JsonParseException2 {
        try {
            List<AppRole> mData = null;
            if (!TextUtils.isEmpty(s)) {
                JSONArray array = new JSONArray(s);
                if (array != null && array.length() > 0) {
                    mData = new ArrayList<AppRole>();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            AppRole role = new AppRole(item);
                            if (role != null) {
                                mData.add(role);
                            }
                        }

                    }
                }
            }
            return mData;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }
}

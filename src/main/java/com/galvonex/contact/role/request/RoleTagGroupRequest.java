/*
 * Fetches the top-level role tag groups for an enterprise and parses each object in the JSON array
 * reply into RoleTypeTags. The body carries eid and appIds, both set through setters before
 * execution. It goes out with the fixed appkey and EnvConfig signature headers.
 */
package com.galvonex.contact.role.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.RoleTypeTags;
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
 * 分类获取岗位总分类
 */
public class RoleTagGroupRequest extends BaseRequest<List<RoleTypeTags>> {
    private String eid;
    private String appIds;

    public RoleTagGroupRequest(NetworkResponse2.RequestCallback<List<RoleTypeTags>> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/roletag/getRoleTagGroup"), requestCallback);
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
        jsonObject.put("eid", eid);
        // A null or empty appIds falls back to "SYS", so the key is always present. For example,
        // setAppIds("") sends "appIds":"SYS", while setAppIds("x") sends "x" unchanged.
        if (TextUtils.isEmpty(appIds)) {
            jsonObject.put("appIds", "SYS");
        } else {
            jsonObject.put("appIds", appIds);
        }
        return jsonObject.toString();
    }

    @Override
    protected List<RoleTypeTags> parse(String s) throws JsonParseException2 {
        try {
            List<RoleTypeTags> mData = null;
            JSONArray array = new JSONArray(s);
            if (array != null && array.length() > 0) {
                mData = new ArrayList<RoleTypeTags>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    RoleTypeTags file = new RoleTypeTags(item);
                    if (file != null) {
                        mData.add(file);
                    }
                }
            }
            return mData;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}

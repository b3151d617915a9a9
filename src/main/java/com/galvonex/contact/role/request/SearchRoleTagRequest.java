/*
 * Searches role tags by keyword and turns the JSON array reply into RoleTypeRoles objects. The
 * body carries the current user's enterprise id, the keyword and appIds. getHeaders is not
 * overridden here, so only the base class headers are sent, without the appkey and signature the
 * other role-tag requests add.
 */
package com.galvonex.contact.role.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.contact.domain.RoleTypeRoles;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据关键词查询人员岗位标签
 * <p>
 * 搜索，搜索岗位名称
 */
public class SearchRoleTagRequest extends BaseRequest<List<RoleTypeRoles>> {
    private String appIds;
    private String keyWord;

    public SearchRoleTagRequest(NetworkResponse2.RequestCallback<List<RoleTypeRoles>> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/roletag/searchRoleTagForMobile"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The enterprise id comes from CurrentUser when the body is built, so there is no eid
        // setter. A null keyWord drops its key from the body.
        jsonObject.put("eid", CurrentUser.get().open_eid);
        jsonObject.put("keyWord", keyWord);
        // Null or empty appIds defaults to "SYS", the same fallback the role tag group request
        // uses.
        if (TextUtils.isEmpty(appIds)) {
            jsonObject.put("appIds", "SYS");
        } else {
            jsonObject.put("appIds", appIds);
        }
        return jsonObject.toString();
    }

    @Override
    protected List<RoleTypeRoles> parse(String s) throws JsonParseException2 {
        try {
            List<RoleTypeRoles> mData = null;
            JSONArray array = new JSONArray(s);
            if (array != null && array.length() > 0) {
                mData = new ArrayList<RoleTypeRoles>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    RoleTypeRoles roleTypeRole = new RoleTypeRoles(item);
                    if (roleTypeRole != null) {
                        mData.add(roleTypeRole);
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

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}

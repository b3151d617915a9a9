/*
 * Asks the role-tag endpoint for everyone assigned to one role, sending eid, appId and roleId as a
 * JSON body with signing headers and turning the JSON array reply into Person objects. Call the
 * setters before the request runs, because getPureJSON reads the fields only when the body is
 * built.
 */
package com.galvonex.contact.role.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.Person;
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
 * 获取岗位下所有人员数据
 */
public class PersonByRoleIdRequest extends BaseRequest<List<Person>> {
    private String eid;
    private String appId;
    private String roleId;

    public PersonByRoleIdRequest(NetworkResponse2.RequestCallback<List<Person>> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/roletag/getPersonByRoleId"), requestCallback);
    }

    /**
     * Adds a fixed appkey and EnvConfig's current signature to the map from the base class, so
     * that map has to be mutable.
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
        // A null field drops its key from the body, since org.json's put removes the mapping when
        // the value is null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eid", eid);
        jsonObject.put("appId", appId);
        jsonObject.put("roleId", roleId);
        return jsonObject.toString();
    }

    @Override
    protected List<Person> parse(String s) throws JsonParseException2 {
        try {
            List<Person> mData = null;
            JSONArray array = new JSONArray(s);
            if (array != null && array.length() > 0) {
                mData = new ArrayList<Person>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    Person file = new Person(item);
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

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}

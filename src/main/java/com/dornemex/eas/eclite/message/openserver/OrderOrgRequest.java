/*
 * Request on a separate networking SDK that posts eid, parentOrgId and the orgIds array to a URL
 * built from "openaccess/orderOrg" when the object is constructed.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

public class OrderOrgRequest extends BaseRequest<Object> {

    public String eid;
    public String parentOrgId;
    public JSONArray orgIds;

    public OrderOrgRequest(final NetworkResponse2.RequestCallback<Object> callback) {
        super(UrlHelper.buildUrl("openaccess/orderOrg"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eid", eid);
        jsonObject.put("parentOrgId", parentOrgId);
        jsonObject.put("orgIds", orgIds);
        return jsonObject.toString();
    }

    @Override
    protected Object parse(String data) throws JsonParseException2 {
        return null;
    }

}

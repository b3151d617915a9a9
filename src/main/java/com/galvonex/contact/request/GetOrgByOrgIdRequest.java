/*
 * Describes an organization-lookup call as a BaseRequest whose response is a list of OrgInfo.
 * Callers set eId, orgId and optionally type through the setters; getPureJSON reads those fields
 * to build the JSON body, and getHeaders adds an appkey and a signature from EnvConfig. parse
 * turns the JSON array in the response into one OrgInfo per element, keeping their order.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ResponseParseException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrgByOrgIdRequest extends BaseRequest<List<OrgInfo>> {
    private String eId;
    private String orgId;
    /**
     * Sent as 0 unless setType is called before the body is built.
     */
    private int type = 0;

    public GetOrgByOrgIdRequest(NetworkResponse2.RequestCallback<List<OrgInfo>> callback) {
        super(UrlHelper.getApiUrl("openaccess/org/getorgbyorgid"), callback);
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
        JSONObject param = new JSONObject();
        param.put("eid", eId);
        param.put("orgId", orgId);
        param.put("type", type);
        return param.toString();
    }

    @Override
    protected List<OrgInfo> parse(String s) throws ResponseParseException {
        List<OrgInfo> listInfo = new LinkedList<OrgInfo>();

        try {
            JSONArray jsonArray = new JSONArray(s);
            // An empty array gives an empty list, not null or an error.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    OrgInfo orgInfo = new OrgInfo();
                    orgInfo.parentId = json.optString("parentId");
                    if (StringUtils.isEmpty(orgInfo.parentId)) {
                        orgInfo.parentId = "";
                    }
                    orgInfo.id = json.optString("id");
                    orgInfo.name = json.optString("orgName");
                    orgInfo.weight = json.optString("weights");
                    orgInfo.isLeaf = json.optBoolean("isLeaf");
                    // optString returns an empty string for a missing key, so an element without
                    // personCount gets "" here.
                    String personCount = json.optString("personCount");
                    if (personCount != null) {
                        orgInfo.personCount = personCount;
                    }
                    // If the key is absent, businessUnit falls back to "0".
                    orgInfo.businessUnit = json.optString("businessUnit", "0");
                    listInfo.add(orgInfo);
                }
            }
        } catch (Exception e) {
            throw new ResponseParseException(e);
        }
        return listInfo;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }
}

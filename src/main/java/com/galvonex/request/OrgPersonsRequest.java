/*
 * Loads one organisation unit with its child units and its people. The caller supplies the full
 * URL, setOrgId and setType fill the body, and eid and the open token are read when the body is
 * built. parse hands the reply object to parseOrgPersons, which fills an OrgDetailResponse2 with
 * the unit's own fields, its children, its people split by isLeader, its unallotted people and its
 * parent units.
 */
package com.galvonex.request;

import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:OrgPersonsRequestApi<／p>
 * <p>Description:部分组织信息<／p>
 */
public class OrgPersonsRequest extends BaseRequest<OrgDetailResponse2> {

    private String orgId;
    /**
     * Defaults to 0, which is sent; only the value -1 keeps the field out of the body.
     */
    private int type;

    public OrgPersonsRequest(String requestUrl, RequestCallback<OrgDetailResponse2> requestCallback) {
        super(requestUrl, requestCallback);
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
        json.put("eid",CurrentUser.get().open_eid);
        // The token is read from AppPrefs each time the body is built, so a request built after
        // the token changes carries the new one.
        json.put("token",AppPrefs.getInstance().getOpenToken());
        json.put("orgId", orgId);
        // begin and count are fixed at 0 in every request; no setter changes them.
        json.put("begin", 0);
        json.put("count", 0);
        // Example: if setType is never called, type is 0 and the body contains "type":0; after
        // setType(-1) the key is left out.
        if (type!=-1) {
            json.put("type", type);
        }
        return json.toString();
    }

    @Override
    protected OrgDetailResponse2 parse(String json) throws JsonParseException2 {
        OrgDetailResponse2 orgDetailResponse = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // Whatever parseOrgPersons returns, null included, is passed on as the result; any
            // exception is wrapped as JsonParseException2.
            orgDetailResponse = parseOrgPersons(jsonObject);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return orgDetailResponse;
    }

    private OrgDetailResponse2 parseOrgPersons(JSONObject json) {
        OrgDetailResponse2 rlt = new OrgDetailResponse2();
        // When there is no object to read, the caller receives null rather than an empty response.
        if (json == null || "null".equals(json.toString())) {
            return null;
        }
        rlt.id = json.optString("id");
        rlt.name = json.optString("name");
        rlt.parentId = json.optString("parentId");
        // A parentId sent as the string "null" becomes Java null, so callers only need a null
        // check.
        if ("null".equals(rlt.parentId)) {
            rlt.parentId = null;
        }
        // personCount is kept as a string, while unallotPersonCount is read as an int that
        // defaults to 0.
        rlt.personCountAll = json.optString("personCount");
        rlt.unallotPersonCount = json.optInt("unallotPersonCount");
        rlt.unallotPersonCountVirtual = json.optString("unallotPersonCountVirtual");
        JSONArray jsonChild = json.optJSONArray("children");
        if (jsonChild != null) {
            for (int i = 0; i < jsonChild.length(); i++) {
                JSONObject childJson = jsonChild.optJSONObject(i);
                if (childJson != null) {
                    // Child units get only id, name, personCount and parentId; their other OrgInfo
                    // fields keep their defaults.
                    OrgInfo orginfo = new OrgInfo();
                    orginfo.id = childJson.optString("id");
                    orginfo.name = childJson.optString("name");
                    orginfo.personCount = childJson.optString("personCount");
                    orginfo.parentId = childJson.optString("parentId");
                    rlt.children.add(orginfo);
                }
            }
        }
        // 在本部门的成员
        JSONArray jsonPerson = json.optJSONArray("person");
        if (jsonPerson != null) {
            for (int i = 0; i < jsonPerson.length(); i++) {
                JSONObject personJson = jsonPerson.optJSONObject(i);
                if (personJson != null) {
                    // Each person is built by the OrgInfo JSON constructor, and its isLeader
                    // result decides which of the two lists it joins.
                    OrgInfo orginfo = new OrgInfo(personJson);
                    if (orginfo.isLeader()) {
                        rlt.adminPersons.add(orginfo);
                    } else {
                        rlt.memberPersons.add(orginfo);
                    }
                }
            }
        }
        // allPersons is filled only after the loop, so it lists every isLeader person first and
        // then the others, each group in reply order; e.g. reply order [A member, B leader] gives
        // allPersons [B, A].
        rlt.allPersons.addAll(rlt.adminPersons);
        rlt.allPersons.addAll(rlt.memberPersons);
        // 未分配人员
        JSONArray jsonUnallotPerson = json.optJSONArray("unallotPersons");
        if (jsonUnallotPerson != null) {
            for (int i = 0; i < jsonUnallotPerson.length(); i++) {
                JSONObject personJson = jsonUnallotPerson.optJSONObject(i);
                if (personJson != null) {
                    OrgInfo orginfo = new OrgInfo(personJson);
                    // Unallotted people go only into unallotPersons and are not part of
                    // allPersons.
                    rlt.unallotPersons.add(orginfo);
                }
            }
        }

        // 父组织集合
        JSONArray jsonParentOrgList = json.optJSONArray("parentOrgList");
        if (jsonParentOrgList != null && jsonParentOrgList.length() > 0) {
            for (int i = 0; i < jsonParentOrgList.length(); i++) {
                JSONObject parentOrgJson = jsonParentOrgList.optJSONObject(i);
                if (parentOrgJson != null) {
                    // Parent units carry only name and id, in the order the reply lists them.
                    OrgInfo orginfo = new OrgInfo();
                    orginfo.name = parentOrgJson.optString("name");
                    orginfo.id = parentOrgJson.optString("id");

                    rlt.parentOrgList.add(orginfo);
                }
            }
        }
        return rlt;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setType(int type) {
        this.type = type;
    }
}

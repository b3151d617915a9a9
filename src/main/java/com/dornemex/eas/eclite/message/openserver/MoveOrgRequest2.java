/*
 * Builds a request that moves people to another org. The top-level JSON body holds eid and nonce,
 * plus a "data" field: a JSON string that Gson builds from a payload of eid, longName, the openId
 * list and orgId. setOpenId fills that list with one entry before the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

/**
 * 修改人员所在部门
 */
public class MoveOrgRequest2 extends BaseRequest {
    public String eid;
    public String orgId;
    public String nonce;
    public List<OpenIdItem> openIds;
    public String longName;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();

        object.put("eid", eid);
        object.put("nonce", nonce);
        // "data" holds JSON text as a string value, not a nested object, and the list is written
        // under the key "array". Gson's default settings leave out any null fields.
        object.put("data", new Gson().toJson(new MoveOrgPayload(eid, longName, openIds, orgId)));
        return object;
    }

    @Override
    public void init() {
        this.setTypeAndPath(3, "openaccess/person/moveorg");
    }


    @Override
    public boolean isStreaming() {
        return true;
    }

    /**
     * This replaces any earlier entries, so the list always ends up with exactly one id. For
     * example, calling it with "a" and then with "b" leaves only "b". After the first call, the
     * same list instance is reused.
     */
    public void setOpenId(String openId) {
        if (openIds == null) {
            openIds = new ArrayList<OpenIdItem>();
        } else {
            openIds.clear();
        }
        openIds.add(new OpenIdItem(openId));
    }

    // ==============内部类===================
    private class OpenIdItem implements Serializable {
        public String openId;

        public OpenIdItem(String id) {
            this.openId = id;
        }

    }

    private class MoveOrgPayload implements Serializable {
        public String eid;
        public String longName;
        public List<OpenIdItem> array;
        public String orgId;

        public MoveOrgPayload(String eid, String longName, List<OpenIdItem> openIds, String orgId) {
            this.eid = eid;
            this.longName = longName;
            this.array = openIds;
            this.orgId = orgId;
        }
    }

}

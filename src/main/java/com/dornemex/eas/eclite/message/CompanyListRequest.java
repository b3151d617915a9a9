package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polls the state of the user's companies: the user ids of every company joined and the time of
 * the last fetch. Sent by GroupSyncWorker every 10 seconds.
 */
public class CompanyListRequest extends BaseRequest {

    private JSONArray userIds;
    private String updateTime;

    public CompanyListRequest() {
        setMode(2);
    }

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject body = new JSONObject();
        body.put("userIds", userIds != null ? userIds : new JSONArray());
        body.put("updateTime", updateTime);
        return body;
    }

    @Override
    public void init() {
        setTypeAndPath(1, "ecLite/convers/companyList.action");
    }

    public void setUserIds(JSONArray userIds) {
        this.userIds = userIds;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

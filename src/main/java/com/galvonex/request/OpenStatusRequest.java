/*
 * Polls for person statuses for the current user's open_eid and parses the reply into a
 * StatusResult holding the status list and the server's lastTime. Form parameters go to the URL
 * supplied by initUrl, and the class is marked deprecated. Callers set lastUpdateTime beforehand;
 * otherwise it stays 0.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.config.EnvConfig;
import com.galvonex.model.PersonStatus;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class OpenStatusRequest extends ApiRequest<OpenStatusRequest.StatusResult> {
    private long lastUpdateTime;

    /**
     * This inner class is not static, so each instance belongs to a request object; only parse
     * creates instances.
     */
    public class StatusResult {
        public long lastTime;
        public List<PersonStatus> statuses;
    }

    public OpenStatusRequest(NetworkResponse2.RequestCallback<StatusResult> requestCallback) {
        super(1, requestCallback);
    }

    @Override
    protected String initUrl() {
        return UrlHelper.buildApiUrl("openapi/third/v1/openstatus/user/statusNew");
    }

    @Override
    public Map<String, String> getParams() {
        HashMap hashMap = new HashMap();
        // The current user's open_eid is read when the parameters are built, so the request
        // reflects whoever is logged in at send time.
        hashMap.put("eid", CurrentUser.get().open_eid);
        // The long becomes text by concatenation, so 1500 becomes "1500", and an unset value sends
        // "0".
        hashMap.put("lastUpdateTime", this.lastUpdateTime + "");
        return hashMap;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    protected StatusResult parse(String rawData) throws JsonParseException2 {
        // An empty reply yields a null result instead of an exception.
        if (StringUtils2.isEmpty(rawData)) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(rawData);
            if (jSONObject == null) {
                return null;
            }
            StatusResult statusResult = new StatusResult();
            JSONArray optJSONArray = jSONObject.optJSONArray("status");
            // A missing lastTime reads as 0.
            long optLong = jSONObject.optLong("lastTime");
            // If "status" is absent, statuses stays null instead of becoming an empty list, and
            // entries that are not objects are skipped.
            if (optJSONArray != null) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        arrayList.add(new PersonStatus(optJSONObject));
                    }
                }
                statusResult.statuses = arrayList;
            }
            statusResult.lastTime = optLong;
            return statusResult;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}

/*
 * Decodes a reply whose "data" object fills serPubId, serPubKey, eventData, useService and
 * configEnabled from keys that carry an "f" prefix.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class SerPubResponse extends BaseResponse {
    public String serPubId;
    public String serPubKey;
    public String eventData;
    public int useService;
    public boolean configEnabled;

    @Override
    protected void decodeBody(JSONObject response) throws Exception {
        // Null or empty "data" returns early, leaving the strings null, useService 0 and
        // configEnabled false.
        if (response.isNull("data") || response.optString("data").length() == 0) {
            return;
        }

        JSONObject jsonData = response.optJSONObject("data");
        if (jsonData != null) {
            serPubId = jsonData.optString("fSerPubID");
            // optInt gives 0 and optBoolean gives false when a key is missing or not convertible.
            useService = jsonData.optInt("fUseService");
            eventData = jsonData.optString("fEventData");
            configEnabled = jsonData.optBoolean("fConfig");
            serPubKey = jsonData.optString("fSerPubKey");
        }
    }
}

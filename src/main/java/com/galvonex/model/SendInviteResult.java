package com.galvonex.model;

import org.json.JSONObject;

/**
 * The answer to an invitation sent without a phone number: the invite url to share, if any.
 */
public class SendInviteResult {
    private String url;

    public SendInviteResult(JSONObject object) {
        url = object.optString("url");
    }

    public String getUrl() {
        return url;
    }
}

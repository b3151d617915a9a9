/*
 * Copies network settings from the "data" object into public fields, renaming two keys on the way:
 * networkPhotoUrl goes to networkphotourl and networkName to name.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;

public class NetworkInfoResponse extends BaseResponse {

    public String networkphotourl;
    public String userCount;
    public String name;
    public boolean memberInviteAllowable;
    public boolean apply2JoinAllowable;
    public String creatorId;
    public boolean allowMemberCount;
    public String networkGroupId;

    @Override
    protected void decodeBody(JSONObject json)
            throws Exception {
        // When "data" is absent or JSON null, every field keeps its prior value (null or false on
        // a new instance); a present but non-object "data" makes getJSONObject throw.
        if (json.has("data") && !json.isNull("data")) {
            // optString yields "" and optBoolean false for missing keys, so a missing key is
            // indistinguishable from an empty or false value.
            this.networkphotourl = json.getJSONObject("data").optString("networkPhotoUrl");
            this.userCount = json.getJSONObject("data").optString("userCount");
            this.name = json.getJSONObject("data").optString("networkName");
            this.memberInviteAllowable = json.getJSONObject("data").optBoolean("memberInviteAllowable");
            this.apply2JoinAllowable = json.getJSONObject("data").optBoolean("apply2JoinAllowable");
            this.creatorId = json.getJSONObject("data").optString("creatorId");
            this.allowMemberCount = json.getJSONObject("data").optBoolean("allowMemberCount");
            this.networkGroupId = json.getJSONObject("data").optString("networkGroupId");
        }
    }
}

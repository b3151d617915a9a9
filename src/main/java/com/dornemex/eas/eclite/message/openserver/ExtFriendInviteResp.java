/*
 * Decodes a batch invite reply by turning data.list into ExtFriendInviteResult objects through
 * their static factory.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.ExtFriendInviteResult;

import java.util.List;

import org.json.JSONObject;

/**
 * 批量邀请共享联系人Resp
 */
public class ExtFriendInviteResp extends EmptyResponse2 {

    public List<ExtFriendInviteResult> inviteResults;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // getJSONObject throws a JSONException when data is missing or not an object, so such
        // replies make decodeBody fail.
        JSONObject data = json.getJSONObject("data");
        if (data != null) {

            // optJSONArray gives null when list is absent, and that null is passed on to the
            // factory.
            inviteResults = ExtFriendInviteResult.getExtFriendInviteResults(data.optJSONArray("list"));
        }
    }
}

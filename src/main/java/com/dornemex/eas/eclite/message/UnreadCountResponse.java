/*
 * Reads the unread count straight from the top-level data value, which gives 0 if it is absent or
 * cannot be read as a number.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class UnreadCountResponse extends  BaseResponse {
    public int unreadCount;
    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        unreadCount = json.optInt("data");
    }
}

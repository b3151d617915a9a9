package com.dornemex.openaccess.request;

import com.melvenix.android.domain.TagMark;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * The mark the server created for a message or to-do, read from "data"; markInfo stays null when
 * the reply has no data object.
 */
public class MarkResponse extends BaseResponse {
    public TagMark markInfo;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            markInfo = new TagMark(data);
        }
    }
}

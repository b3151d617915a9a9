/*
 * Decodes the user as a TagMark built from the whole data object. user stays null when data is
 * absent or not an object.
 */
package com.dornemex.openaccess.request;

import com.melvenix.android.domain.TagMark;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class UserInfoResponse extends BaseResponse {
    public TagMark user;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        if (json != null) {
            final JSONObject retData = json.optJSONObject("data");
            if (retData != null) {
                user = new TagMark(retData);
            }
        }
    }
}

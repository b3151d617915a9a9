/*
 * Decodes a list of tag marks and a more-pages flag from data.
 */
package com.dornemex.openaccess.request;

import com.melvenix.android.domain.TagMark;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.List;

import org.json.JSONObject;

public class TagListResponse extends BaseResponse {
    public List<TagMark> tags;
    public boolean more;

    public TagListResponse() {
        more = false;
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        if (json != null) {
            final JSONObject retData = json.optJSONObject("data");
            if (retData != null) {
                // more is true only when the "more" value reads as 1. tags stays null when data is
                // missing, because the constructor sets only more.
                more = retData.optInt("more") == 1;
                tags = TagMark.getTagList(retData.optJSONArray("list"));
            }
        }
    }
}

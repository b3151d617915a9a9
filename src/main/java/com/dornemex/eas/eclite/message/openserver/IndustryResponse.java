/*
 * Converts the data array into Industry beans through Industry.getIndustryBeanList and exposes
 * them as the public industries list.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.Industry;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.List;

import org.json.JSONObject;

public class IndustryResponse extends BaseResponse {
    public List<Industry> industries;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        if (body != null) {
            // optJSONArray passes null to the helper when data is missing or is not an array.
            industries = Industry.getIndustryBeanList(body.optJSONArray("data"));
        }
    }
}

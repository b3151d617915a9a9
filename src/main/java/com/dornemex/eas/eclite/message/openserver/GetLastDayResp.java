/*
 * Reads lastDay from the reply's "data" object and exposes it through getLastDay.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetLastDayResp extends BaseResponse {
    private int lastDay;

    public int getLastDay() {
        return lastDay;
    }

    @Override
    protected void decodeBody(JSONObject res) throws Exception {
       // optInt falls back to -1 when lastDay is missing or is not a number.
       lastDay = res.optJSONObject("data").optInt("lastDay", -1);
    }
}

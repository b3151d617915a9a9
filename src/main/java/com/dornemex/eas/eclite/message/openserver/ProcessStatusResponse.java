/*
 * Reads one integer, "process", from the "data" object, leaving it untouched when "data" is absent
 * or JSON null.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;

public class ProcessStatusResponse extends BaseResponse {
    public int process;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        if (!json.has("data") || json.isNull("data")) {
            return;
        }
        // optInt gives 0 for a missing or non-numeric "process", which reads the same as a real 0.
        process = json.getJSONObject("data").optInt("process");
    }
}

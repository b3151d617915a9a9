/*
 * Response that stores nothing and only writes the whole reply JSON to the info log.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.galvonex.utils.Logger;

import org.json.JSONObject;

public class LogResponse extends  BaseResponse {
    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        Logger.info("dalvikvm-T9", json.toString());
    }
}

/*
 * Takes the whole reply as UTF-8 text instead of parsing JSON, and stores it in url unless it is
 * blank.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.melvenix.android.util.StringUtils2;

import org.json.JSONObject;

public class WebSecurityCheckResponse extends BaseResponse {
    public String url;

    /**
     * 直接返回字串
     */
    @Override
    public void decode(byte[] data) throws Exception {
        // This override never calls decodeBody, so that method is left empty.
        String jsonStr=new String(data, "UTF-8");
        if(!StringUtils2.isBlank(jsonStr))
        url=jsonStr;
    }

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
    }
}

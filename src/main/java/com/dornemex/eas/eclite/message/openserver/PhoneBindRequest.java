/*
 * Builds a streaming request whose JSON body carries openId and phone, with getParams returning
 * null, to the path set in init.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class PhoneBindRequest extends BaseRequest {

    public String openId;
    public String phone;


    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        // A null field is left out of the body.
        JSONObject jo = new JSONObject();
        jo.put("openId", openId);
        jo.put("phone", phone);
        return jo;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/xxxx");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}

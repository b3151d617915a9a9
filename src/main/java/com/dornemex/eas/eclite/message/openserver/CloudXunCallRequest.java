/*
 * Builds a streaming request for openaccess/contacts/cloudXunCall. The body carries the caller,
 * the target phone, the receiver and the open token read from AppPrefs. getHeaders adds a fixed
 * appkey and a signature.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

public class CloudXunCallRequest extends BaseRequest {

    public String userId;
    public String toPhone;
    public String toReceiverId;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("userId", userId);
        jo.put("toPhone", toPhone);
        // The token is read each time getJsonBody runs, so the body carries whatever AppPrefs
        // holds at that moment.
        jo.put("token", AppPrefs.getInstance().getOpenToken());
        jo.put("toReceiverId",toReceiverId);
        return jo;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/contacts/cloudXunCall");
    }


    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public Header[] getHeaders() {
        // The signature is fetched from EnvConfig every time the headers are built.
        return Header.withHeader("appkey", "eHVudG9uZw")
                .withHeader("signature", EnvConfig.getSignature())
                .build();
    }

}

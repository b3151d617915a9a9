/*
 * Builds a signed request to openaccess/cust/getunderlinebypid, sending pid as the only body key;
 * a null pid leaves the body empty.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class UnderlineByPidRequest extends SignedRequest {

    public String pid;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("pid", pid);
        return jo;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/cust/getunderlinebypid");
    }
}

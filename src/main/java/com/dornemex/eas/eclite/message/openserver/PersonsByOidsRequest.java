/*
 * Builds a streaming request to openaccess/user/getPersonsByOids that sends the oids and token
 * from the setters twice, as parameters and as body keys.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class PersonsByOidsRequest extends BaseRequest {

    /**
     * Sent under the key oids and holds exactly the string passed to setOId.
     */
    private String oId;
    private String token;

    @Override
    public Header[] getParams() {
        // Both setters should run before getParams or getJsonBody, because those methods read the
        // fields when they are called.
        return Header.withHeader("oids",oId)
                .withHeader("token",token)
                .build();
    }


    @Override
    public JSONObject getJsonBody() throws Exception {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("oids",oId);
        jsonObject.put("token",token);
        return jsonObject;
    }

    @Override
    public void init() {

        setTypeAndPath(3, "openaccess/user/getPersonsByOids");

    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    public void setOId(String oId) {
        this.oId = oId;
    }
    public void setToken(String token) {
        this.token = token;
    }

}

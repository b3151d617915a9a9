/*
 * Builds a request that sets a user's job title. It sends the token and jobTitle, given through
 * the setters, in the JSON body and passes no parameters.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class SetJobTitleRequest extends BaseRequest {

    private String jobTitle;
    private String token;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", token);
        // Both setters must run before the body is built. put removes a key whose value is null,
        // so a field left unset is absent from the body.
        json.put("jobTitle", jobTitle);
        return json;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/user/setJobTitle");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

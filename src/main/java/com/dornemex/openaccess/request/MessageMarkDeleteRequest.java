/*
 * Builds a request that deletes a message mark. It sends tagId as "id" in the JSON body and passes
 * no parameters.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class MessageMarkDeleteRequest extends BaseRequest {
    public String tagId;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // putOpt omits a null tagId, which leaves the body as an empty object.
        jsonObject.putOpt("id", tagId);
        return jsonObject;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(5, "openapi/client/v1/msgassist/message/mark/delete.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}

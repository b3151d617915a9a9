/*
 * Builds a paged request for message marks, with pagesize, direction and an optional id in the
 * JSON body.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class MessageMarkListRequest extends BaseRequest {

    public String tagId;
    /**
     * If the caller sets nothing, the defaults give direction 1 and ten items per page.
     */
    public int direction = 1;
    public int pageSize = 10;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pagesize", pageSize);
        jsonObject.put("direction", direction);
        // A null tagId is left out, while pagesize and direction are always present.
        jsonObject.putOpt("id", tagId);
        return jsonObject;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(5, "openapi/client/v1/msgassist/message/mark/list.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}

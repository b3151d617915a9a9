/*
 * Sends groupId and status in a JSON body rather than as parameters, so getParams returns null.
 * init sets mode 2 before the type and path.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class ToggleGroupTopRequest extends BaseRequest {

    /**
     * This has no default, so an unset id is put into the body as null, and org.json then leaves
     * the key out of the object.
     */
    private String groupId;

    /**
     * 0 置底    1 置顶
     */
    private int status = 1;


    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("status", status);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(1, "ecLite/convers/toggleGroupTop.action");
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

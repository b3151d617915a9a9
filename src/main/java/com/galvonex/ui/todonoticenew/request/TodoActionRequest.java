package com.galvonex.ui.todonoticenew.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 待办动作
 */
public class TodoActionRequest extends BaseRequest {
    /**
     * Each action flag is sent as an int on every call; fields left unset go out as 0.
     */
    public int read = 0;
    public int deal = 0;
    public int delete = 0;
    public int later = 0;

    public String todosourceid;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("todosourceid", todosourceid);
        JSONObject actiontype = new JSONObject();
        actiontype.put("read", read);
        actiontype.put("deal", deal);
        actiontype.put("delete", delete);
        actiontype.put("later", later);
        jsonBody.put("actiontype", actiontype);
        return jsonBody;
    }

    @Override
    public void init() {
        // Mode and type values are shared by the other newtodo mobile requests in this package.
        setMode(2);
        setTypeAndPath(5, "openapi/client/v1/newtodo/mobile/action.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

}

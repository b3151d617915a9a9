package com.galvonex.ui.todonoticenew.request;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 待办列表请求
 */
public class TodoListRequest extends BaseRequest {
    public String appid;

    public int direction = 0;
    /**
     * Defaults to ten items per page and is sent under the lowercase key pagesize.
     */
    public int pageSize = 10;
    public int deal = 0;
    public int delete = 0;

    public String todosourceid;


    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(appid)) {
            json.put("appid", appid);
        }
        json.put("todosourceid", todosourceid);
        json.put("direction", direction);
        json.put("pagesize", pageSize);
        json.put("deal", deal);
        json.put("delete", delete);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(5, "openapi/client/v1/newtodo/mobile/list.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}

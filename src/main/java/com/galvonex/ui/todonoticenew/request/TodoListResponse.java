package com.galvonex.ui.todonoticenew.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.galvonex.ui.todonoticenew.data.TodoNoticeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待办列表返回
 */
public class TodoListResponse extends BaseResponse {
    /**
     * Starts as an empty list. Once a data object is present, it is replaced by whatever
     * fromJsonArray returns.
     */
    public List<TodoNoticeItem> items = new ArrayList<>();
    public boolean more = false;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        if (body == null) {
            return;
        }
        JSONObject data = body.optJSONObject("data");
        if (data != null) {
            more = (data.optInt("more") == 1);
            JSONArray list = data.optJSONArray("list");
            items = TodoNoticeItem.fromJsonArray(list);
        }
    }
}

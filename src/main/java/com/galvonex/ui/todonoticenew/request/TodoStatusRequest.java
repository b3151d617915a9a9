package com.galvonex.ui.todonoticenew.request;

import org.json.JSONObject;

/**
 * A to-do action that also carries the deal status.
 */
public class TodoStatusRequest extends TodoActionRequest {
    public int status = 0;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonBody = super.getJsonBody();
        jsonBody.put("status", status);
        return jsonBody;
    }
}

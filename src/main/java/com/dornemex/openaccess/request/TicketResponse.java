/*
 * Decodes the temporary ticket from data, leaving it null when data is missing or empty.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * 获取应用临时票据结果
 */
public class TicketResponse extends BaseResponse {

    /**
     * 临时授权票据
     */
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data") || jsonObject.optString("data").length() == 0)
            return;
        // getJSONObject throws if data is a non-empty value that is not an object, and that
        // exception propagates out of decodeBody.
        JSONObject data = jsonObject.getJSONObject("data");
        this.ticket = data.optString("ticket");
    }
}

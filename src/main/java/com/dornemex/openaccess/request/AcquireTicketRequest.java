/*
 * Builds a request that sends a single appid parameter to the ticket-acquire endpoint. The caller
 * sets appid before the parameters are read.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class AcquireTicketRequest extends BaseRequest {
    private String appid;

    @Override
    public Header[] getParams() {
        return Header.withHeader("appid", appid).toArray();
    }

    @Override
    public void init() {
        setTypeAndPath(5, "openapi/v1/ticket/acquireticket.json");
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}

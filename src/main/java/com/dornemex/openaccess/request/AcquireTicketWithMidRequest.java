/*
 * Builds a ticket request that carries mid, appid and urlParam as parameters, each filled in
 * through its setter.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class AcquireTicketWithMidRequest extends BaseRequest {
    private String mid;
    private String appid;
    private String urlParam;


    @Override
    public Header[] getParams() {
        // Parameters are read from the fields when this method runs, so the setters must be called
        // first. A field that was never set is passed on as null.
        return Header.withHeader("mid", mid)
                .withHeader("appid", appid)
                .withHeader("urlParam", urlParam).toArray();
    }

    @Override
    public void init() {
        setTypeAndPath(5, "openapi/v1/ticket/acquire.json");
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }
}

/*
 * Request for the undertakers of an action. Lombok generates accessors without the m prefix
 * (getAction, setEid, and so on) plus equals, hashCode and toString. getParams sends the three
 * fields as named parameters.
 */
package com.dornemex.eas.eclite.message.openapi.operation;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class GetActionUnderTakersReq extends BaseRequest {
    private String mAction;
    private String mEid;
    private String mAppId;

    @Override
    public Header[] getParams() {
        // The fields are read when this is called, so the values set before this call are the ones
        // sent.
        return Header.withHeader("action", mAction)
                .withHeader("eid", mEid)
                .withHeader("appId", mAppId)
                .build();
    }

    @Override
    public void init() {
        // Mode 1 and type 3 are fixed here together with the endpoint path and do not depend on
        // the fields.
        setMode(1);
        setTypeAndPath(3, "openapi/client/v1/actionundertaker/getactionundertakers");
    }
}

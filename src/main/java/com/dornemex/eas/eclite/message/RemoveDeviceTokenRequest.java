/*
 * Request that sends a single deviceToken parameter to the path set in init; the token stays an
 * empty string until setDeviceToken is called.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class RemoveDeviceTokenRequest extends  BaseRequest {

    private String deviceToken = "";

    @Override
    public Header[] getParams() {
        return Header
                .withHeader("deviceToken", deviceToken)
                .build();
    }

    @Override
    public void init() {
        setTypeAndPath(1, "removeDeviceToken.action");
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
